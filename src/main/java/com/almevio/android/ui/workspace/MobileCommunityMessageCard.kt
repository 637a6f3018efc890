/*
 * Lays out one personal message inside a column: a bold heading chosen from the event kind, the
 * formatted update time, and a link that sends "message" with the row to onAction.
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

internal fun MobileCommunityMessageCard(
    row: JsonObject?,
    colors: ColorScheme,
    onAction: (String, JsonObject?) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    val eventKind = text(row, "eventKind")
    // Only "reply" and "comment" get their own heading; any other kind, including a missing
    // one, falls to the feedback-answer heading. Unlike notices, the marker is added when the
    // unread flag is true.
    Text(
        (
            when (eventKind) {
                "reply" -> "有人回复了你"
                "comment" -> "你的讨论有新评论"
                else -> "反馈有新答复"
            }
            ) + if (flag(row, "unread")) " · 未读" else "",
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
    // The raw updatedAt text goes through socialDate before it is shown.
    Text(socialDate(text(row, "updatedAt")), color = colors.onSurfaceVariant, fontSize = 11.sp)
    Text(
        "查看内容 ›",
        modifier = Modifier.clickable { onAction("message", row) },
        color = colors.primary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
    )
}
