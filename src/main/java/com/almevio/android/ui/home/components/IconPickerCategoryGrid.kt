/*
 * Adds one square, rounded cell per emoji of the category named by selectedCategory to a lazy
 * grid. The cell equal to currentIcon is tinted with primary at 15% alpha. Tapping a cell calls
 * onIconSelected with its emoji, then onDismiss.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

internal fun LazyGridScope.categoryGrid(
    selectedCategory: MutableState<String>,
    currentIcon: String,
    onIconSelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // A category name missing from emojiCategories yields an empty list, so the grid gets no cells
    // instead of failing.
    val emojis = emojiCategories[selectedCategory.value] ?: emptyList()
    // No key is given, so items are keyed by position and duplicate emojis still render as
    // separate cells.
    items(emojis) { emoji ->
        Box(
            modifier = Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp))
                .background(
                    if (emoji == currentIcon) primary.copy(alpha = 0.15f)
                    else MaterialTheme.colorScheme.surfaceVariant
                )
                .clickable { onIconSelected(emoji); onDismiss() },
            contentAlignment = Alignment.Center
        ) {
            // Cell width comes from the grid column and aspectRatio, while the glyph size is fixed
            // in sp.
            Text(text = emoji, fontSize = 28.sp, textAlign = TextAlign.Center)
        }
    }
}
