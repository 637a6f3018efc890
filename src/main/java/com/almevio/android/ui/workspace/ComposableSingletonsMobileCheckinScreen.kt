/*
 * Keeps six fixed text labels as shared RowScope composables, built once and reused. The RowScope
 * receiver makes them fit row-based slots such as a Material3 Button's content.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsMobileCheckinScreen {
    /**
     * This is the same text as cloudReloadLabel, but fixed at 11 sp. cloudReloadLabel keeps the size from the
     * current text style.
     */
    internal val cloudReloadSmallLabel: @Composable (RowScope.() -> Unit) = { Text("重新读取云端", fontSize = 11.sp) }

    internal val cloudReloadLabel: @Composable (RowScope.() -> Unit) = { Text("重新读取云端") }

    internal val retryGenerateLabel: @Composable (RowScope.() -> Unit) = { Text("重试生成") }

    /**
     * This and the last two labels share a 12 sp size.
     */
    internal val changeBackgroundLabel: @Composable (RowScope.() -> Unit) = { Text("换背景", fontSize = 12.sp) }

    internal val shareLabel: @Composable (RowScope.() -> Unit) = { Text("分享", fontSize = 12.sp) }

    internal val saveToAlbumLabel: @Composable (RowScope.() -> Unit) = { Text("保存相册", fontSize = 12.sp) }
}

@Composable internal fun RowScope.checkinRefreshLabel() = ComposableSingletonsMobileCheckinScreen.cloudReloadSmallLabel(this)
@Composable internal fun RowScope.checkinCloudReloadLabel() = ComposableSingletonsMobileCheckinScreen.cloudReloadLabel(this)
@Composable internal fun RowScope.checkinRetryLabel() = ComposableSingletonsMobileCheckinScreen.retryGenerateLabel(this)
@Composable internal fun RowScope.checkinChangeBackgroundLabel() = ComposableSingletonsMobileCheckinScreen.changeBackgroundLabel(this)
@Composable internal fun RowScope.checkinShareLabel() = ComposableSingletonsMobileCheckinScreen.shareLabel(this)
@Composable internal fun RowScope.checkinAlbumLabel() = ComposableSingletonsMobileCheckinScreen.saveToAlbumLabel(this)
