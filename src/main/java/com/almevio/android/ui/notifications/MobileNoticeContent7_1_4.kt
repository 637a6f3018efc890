/*
 * Lazy-list item that shows one bodySmall line: the publisher name and the full publish date.
 */
package com.almevio.android.ui.notifications

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.almevio.android.data.model.AppNotification

/** MobileNoticeContent 内嵌的 Compose lambda：发布者与发布时间。 */
internal class MobileNoticeContent7_1_4(
    private val selected: AppNotification,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // A middle dot joins the two parts, and formatNotifDateFull turns publishedAt into the
        // date text. For publisher X the line reads "X · " followed by that formatted date.
        Text(
            text = "${selected.publisherName} · ${formatNotifDateFull(selected.publishedAt)}",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
