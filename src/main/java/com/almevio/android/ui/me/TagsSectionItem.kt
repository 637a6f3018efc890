/*
 * Draws the tags section as one lazy-list item: a rounded card with a thin outlineVariant border
 * whose body is TagsSectionContent. All constructor values are passed through unchanged. The
 * expandAllTags and copiedWeb states are shared by reference, so a change made by any holder is
 * seen by every other.
 */
package com.almevio.android.ui.me

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp

import com.almevio.android.ui.navigation.Screen

internal class TagsSectionItem(
    private val colors: ColorScheme,
    private val state: MeState,
    private val expandAllTags: MutableState<Boolean>,
    private val onNavigate: (Screen) -> Unit,
    private val tagColors: Map<String, String>,
    private val copiedWeb: MutableState<Boolean>,
    private val clipboard: ClipboardManager
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The color is surface with alpha forced to 1.0, so the card stays opaque even if the
        // theme's surface is translucent. Both elevations are zero, which leaves the 0.5dp border
        // as the only edge.
        Surface(shape = RoundedCornerShape(18.dp), color = colors.surface.copy(alpha = 1.0f), tonalElevation = 0.dp, shadowElevation = 0.dp, border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)), content = TagsSectionContent(state, colors, expandAllTags, onNavigate, tagColors, copiedWeb, clipboard))
    }
}
