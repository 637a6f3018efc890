/*
 * Draws one lazy-list row by putting SocialCardContent37 for the object at index inside a
 * SocialCard.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

private class SocialCardItemContent24(
    private val items: List<JsonObject>,
    private val colors: ColorScheme,
    private val onAction: (JsonObject, JsonObject) -> Unit
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside 0 until items.size makes List.get throw IndexOutOfBoundsException.
        val item = items[index]
        // Every row gets the same colors and onAction instances.
        SocialCard { SocialCardContent37(item = item, colors = colors, onAction = onAction) }
    }
}
