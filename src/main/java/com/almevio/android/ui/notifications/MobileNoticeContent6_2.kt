/*
 * Composable row item with a refresh text button that calls onRefresh and reads loading from the
 * shared MobileNoticeState each time it composes.
 */
package com.almevio.android.ui.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** MobileNoticeContent 内嵌的 Compose lambda：加载中禁用的刷新按钮。 */
internal class MobileNoticeContent6_2(
    private val onRefresh: () -> Unit,
    private val state: MobileNoticeState,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The button is enabled only while state.loading is false, so taps do nothing during
        // loading.
        TextButton(
            onClick = onRefresh,
            enabled = !state.loading,
        ) {
            Text("刷新")
        }
    }
}
