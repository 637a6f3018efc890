/*
 * A compact text button that goes back by running the click handler that MobileCommunityBackAction
 * builds from onAction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

@Composable
fun LazyItemScope.MobileCommunityBackButton(
    onAction: (String, JsonObject?) -> Unit,
    state: MobileCommunityState,
) {
    TextButton(
        onClick = MobileCommunityBackAction(onAction),
        enabled = !state.sending,
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 2.dp),
    ) {
        Text("返回", fontWeight = FontWeight.Medium)
    }
}
