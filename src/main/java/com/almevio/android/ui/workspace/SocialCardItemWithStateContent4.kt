/*
 * Draws one lazy-list row as a SocialCard around SocialCardContent8, which gets the object at
 * index plus the state, color scheme and action callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

private class SocialCardItemWithStateContent4(
    private val items: List<JsonObject>,
    private val state: MobileCommunityState,
    private val colors: ColorScheme,
    private val onAction: (JsonObject, JsonObject) -> Unit
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside 0 until items.size makes List.get throw IndexOutOfBoundsException.
        val item = items[index]
        // Every row made by this instance shares the one state object.
        SocialCard { SocialCardContent8(item = item, state = state, colors = colors, onAction = onAction) }
    }
}
