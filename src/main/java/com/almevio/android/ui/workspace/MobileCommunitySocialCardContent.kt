/*
 * Draws the comment composer section of a community card inside a column. From top to bottom it
 * shows an optional reply banner, the comment field, an error card and a small loading spinner. It
 * keeps no state of its own: every value comes from MobileCommunityState, and every input goes
 * back out through onReplyText or as a string action key on onAction, so the caller must update
 * the state. While sending is true, the field and the cancel link are disabled.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

@Composable
fun ColumnScope.MobileCommunitySocialCardContent(
    state: MobileCommunityState,
    onReplyText: (String, Boolean) -> Unit,
    onAction: (String, JsonObject?) -> Unit,
    colors: ColorScheme,
) {
    // The banner appears only when replyTo is non-null, and it labels the reply with the target's
    // authorName.
    state.replyTo?.let { replyTarget ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "回复 ${text(replyTarget, "authorName")}",
                Modifier.weight(1f),
                fontSize = 12.sp,
            )
            Text(
                "取消回复",
                Modifier.clickable(enabled = !state.sending) {
                    // Sends no payload, so clearing replyTo is left entirely to the handler.
                    onAction("cancelReply", null)
                },
                color = colors.primary,
                fontSize = 12.sp,
            )
        }
    }
    OutlinedTextField(
        value = state.commentText,
        onValueChange = { value -> onReplyText(value, false) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.sending,
        label = { Text("评论") },
        maxLines = 5,
        minLines = 2,
    )
    // The error card is checked separately from detailLoading, so the error card and the spinner
    // can both show at once.
    state.detailError?.let { error ->
        MobileErrorCard(
            error,
            { onAction("detailRetry", null) },
        )
    }
    // A 16dp spinner, centered in a full-width row, shows while details load.
    if (state.detailLoading) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
        }
    }
}
