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
     * This is the same text as lambda_2, but fixed at 11 sp. lambda_2 keeps the size from the
     * current text style.
     */
    internal val lambda_1: @Composable (RowScope.() -> Unit) = { Text("重新读取云端", fontSize = 11.sp) }

    internal val lambda_2: @Composable (RowScope.() -> Unit) = { Text("重新读取云端") }

    internal val lambda_3: @Composable (RowScope.() -> Unit) = { Text("重试生成") }

    /**
     * This and the last two labels share a 12 sp size.
     */
    internal val lambda_4: @Composable (RowScope.() -> Unit) = { Text("换背景", fontSize = 12.sp) }

    internal val lambda_5: @Composable (RowScope.() -> Unit) = { Text("分享", fontSize = 12.sp) }

    internal val lambda_6: @Composable (RowScope.() -> Unit) = { Text("保存相册", fontSize = 12.sp) }
}

@Composable internal fun RowScope.checkinRefreshLabel() = ComposableSingletonsMobileCheckinScreen.lambda_1(this)
@Composable internal fun RowScope.checkinRegenerateLabel() = ComposableSingletonsMobileCheckinScreen.lambda_2(this)
@Composable internal fun RowScope.checkinRetryLabel() = ComposableSingletonsMobileCheckinScreen.lambda_3(this)
@Composable internal fun RowScope.checkinChangeBackgroundLabel() = ComposableSingletonsMobileCheckinScreen.lambda_4(this)
@Composable internal fun RowScope.checkinShareLabel() = ComposableSingletonsMobileCheckinScreen.lambda_5(this)
@Composable internal fun RowScope.checkinAlbumLabel() = ComposableSingletonsMobileCheckinScreen.lambda_6(this)
