/*
 * Renders one feedback message inside a SocialCard: who sent it, its content, and when it was
 * created.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject

/** 从 MobileCommunityScreen.kt 拆分：单条反馈消息 SocialCard 的内容 lambda。 */
internal fun SocialCardMeta(
    row: JsonObject,
    colors: ColorScheme,
): @Composable ColumnScope.() -> Unit = {
    // Only a senderKind of exactly "admin" shows 管理员. Any other value, an empty one included,
    // shows 我.
    Text(if (text(row, "senderKind") == "admin") "管理员" else "我", fontWeight = FontWeight.Bold, fontSize = 13.sp)
    Text(text(row, "content"), fontSize = 14.sp)
    // The createdAt string is formatted by socialDate and drawn small in the onSurfaceVariant
    // colour.
    Text(
        socialDate(text(row, "createdAt")),
        color = colors.onSurfaceVariant,
        fontSize = 11.sp,
    )
}
