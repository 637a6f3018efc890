/*
 * Draws one lazy-list row by taking the JSON object at the given index and putting
 * SocialCardContent34 for it inside a SocialCard.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

private class SocialCardItemContent20(
    private val items: List<JsonObject>,
    private val colors: ColorScheme,
    private val onAction: (JsonObject, JsonObject) -> Unit
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside 0 until items.size makes List.get throw IndexOutOfBoundsException.
        val item = items[index]
        // The same color scheme and action callback go to every row.
        SocialCard { SocialCardContent34(item = item, colors = colors, onAction = onAction) }
    }
}
