/*
 * Lays out one notice inside a column: a bold title, up to three lines of content, and a link that
 * sends "notice" with the row to onAction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject

internal fun MobileCommunityNoticeCard(
    row: JsonObject?,
    colors: ColorScheme,
    onAction: (String, JsonObject?) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    // The unread marker is appended only when the isRead flag is false, e.g. title "A" on an
    // unread notice shows "A · 未读".
    Text(text(row, "title") + if (flag(row, "isRead")) "" else " · 未读", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    Text(text(row, "content"), color = colors.onSurfaceVariant, fontSize = 13.sp, maxLines = 3)
    // Tapping passes the whole row, which may be null, on to the caller.
    Text(
        "查看公告 ›",
        modifier = Modifier.clickable { onAction("notice", row) },
        color = colors.primary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}
