/*
 * Lazy-list item with a text button that calls onRetryRead when tapped. Its label is the given
 * text, which MobileNoticeContent7_1_6_1_1 draws in the error colour inside the button's RowScope.
 */
package com.almevio.android.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** MobileNoticeContent 内嵌的 Compose lambda：读取失败时的重试按钮。 */
internal class MobileNoticeContent7_1_6_1(
    private val onRetryRead: () -> Unit,
    private val text: String,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        TextButton(
            onClick = onRetryRead,
            content = { MobileNoticeContent7_1_6_1_1(text)(this) },
        )
    }
}
