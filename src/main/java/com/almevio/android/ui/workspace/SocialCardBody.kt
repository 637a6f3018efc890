/*
 * Renders the private-feedback card body: a bold heading, then the content text and the image list
 * that text and strings give from state.thread. The images go to the injected media composable
 * with its flag set to true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** 从 MobileCommunityScreen.kt 拆分：私密反馈 SocialCard 的内容 lambda。 */
internal fun SocialCardBody(
    state: MobileCommunityState,
    media: @Composable (List<String>, Boolean) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    Text("私密反馈", fontWeight = FontWeight.Bold, fontSize = 14.sp)
    Text(text(state.thread, "content"), fontSize = 14.sp)
    media(strings(state.thread, "images"), true)
}
