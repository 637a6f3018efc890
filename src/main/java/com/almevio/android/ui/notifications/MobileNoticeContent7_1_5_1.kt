/*
 * Composable that prints the selected notification's content in the bodyLarge style.
 * MobileNoticeContent7_1_5 passes it to a SelectionContainer so the user can select and copy the
 * body text.
 */
package com.almevio.android.ui.notifications

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.almevio.android.data.model.AppNotification

/** MobileNoticeContent 内嵌的 Compose lambda：通知正文。 */
internal class MobileNoticeContent7_1_5_1(
    private val selected: AppNotification,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = selected.content,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
