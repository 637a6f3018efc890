/*
 * A full-width send button for a lazy list. It emits "commentSend" with no payload, so reading the
 * comment text from state is up to the handler.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

@Composable
fun LazyItemScope.MobileCommunitySendButton(
    state: MobileCommunityState,
    onAction: (String, JsonObject?) -> Unit,
) {
    Button(
        onClick = { onAction("commentSend", null) },
        modifier = Modifier.fillMaxWidth().height(42.dp),
        enabled = !state.sending && !state.detailLoading,
        shape = RoundedCornerShape(12.dp),
    ) {
        Text("发送", fontWeight = FontWeight.Bold)
    }
}
