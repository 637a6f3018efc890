/*
 * Lazy-list item that wraps the notification body in a SelectionContainer so the user can select
 * its text. Each composition builds a new MobileNoticeContent7_1_5_1 from selected to supply that
 * body.
 */
package com.almevio.android.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import com.almevio.android.data.model.AppNotification

/** MobileNoticeContent 内嵌的 Compose lambda：可选中的通知正文。 */
internal class MobileNoticeContent7_1_5(
    private val selected: AppNotification,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SelectionContainer { MobileNoticeContent7_1_5_1(selected)() }
    }
}
