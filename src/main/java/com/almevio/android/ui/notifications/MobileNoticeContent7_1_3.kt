/*
 * Lazy-list item that shows the selected notification's title in the headlineSmall style. It reads
 * selected.title during composition, so it shows the title of whichever AppNotification was passed
 * in.
 */
package com.almevio.android.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.almevio.android.data.model.AppNotification

/** MobileNoticeContent 内嵌的 Compose lambda：通知标题。 */
internal class MobileNoticeContent7_1_3(
    private val selected: AppNotification,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            text = selected.title,
            style = MaterialTheme.typography.headlineSmall,
        )
    }
}
