/*
 * Draws one lazy-list row by putting SocialCardContent16 for the object at index inside a
 * SocialCard, and takes no action callback.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

private class SocialCardItemContent8(
    private val items: List<JsonObject>,
    private val colors: ColorScheme
) {
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside 0 until items.size makes List.get throw.
        val item = items[index]
        SocialCard { SocialCardContent16(item = item, colors = colors) }
    }
}
