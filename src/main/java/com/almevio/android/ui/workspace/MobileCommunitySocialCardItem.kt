/*
 * Wraps the composer content in a SocialCard so it can sit in a lazy list, passing all four
 * arguments through unchanged.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable

import com.google.gson.JsonObject

@Composable
fun LazyItemScope.MobileCommunitySocialCardItem(
    state: MobileCommunityState,
    onReplyText: (String, Boolean) -> Unit,
    onAction: (String, JsonObject?) -> Unit,
    colors: ColorScheme,
) {
    SocialCard {
        MobileCommunitySocialCardContent(
            state = state,
            onReplyText = onReplyText,
            onAction = onAction,
            colors = colors,
        )
    }
}
