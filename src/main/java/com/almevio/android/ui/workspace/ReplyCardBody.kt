/*
 * Renders the reply card content: a reply text field, an error card with a retry when detailError
 * is set, and a spinner while details load. Edits and retries go back to the caller through
 * onReplyText and onAction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

/** 从 MobileCommunityScreen.kt 拆分：回复 SocialCard 的内容 lambda。 */
internal class ReplyCardBody(
    private val state: MobileCommunityState,
    private val onReplyText: (String, Boolean) -> Unit,
    private val onAction: (String, JsonObject) -> Unit,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(socialCard: ColumnScope) {
        // The field shows state.threadText, so a keystroke appears only after the caller updates
        // that state. It is locked while sending is true and grows from two to five lines.
        OutlinedTextField(
            state.threadText,
            {
                    next ->
                onReplyText(next, true)},
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.sending,
            label = { Text("回复") },
            maxLines = 5,
            minLines = 2,
        )
        // The retry in this error card sends the same "thread" action that ThreadRetryAction
        // sends.
        state.detailError?.let {
            MobileErrorCard(
                it,
                { act(onAction, "thread") },
            )
        }
        // A small centered spinner shows only while detailLoading is true.
        if (state.detailLoading) Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
        }
    }
}
