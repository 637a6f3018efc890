/*
 * Renders one entry of the lazy tag suggestion list by index. The list and the editor states are
 * captured at construction, and the row click is wired to TagSuggestionClick.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

// One row of the tag suggestion list, with a divider between rows.
internal class TagSuggestionItem(private val filteredTagSuggestions: List<String>, private val inputTextValue: MutableState<TextFieldValue>, private val hashtagStartIndex: MutableState<Int>, private val showTagSuggestions: MutableState<Boolean>, private val currentHashtagSearch: MutableState<String>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must be below filteredTagSuggestions.size, or the lookup throws.
        val tag = filteredTagSuggestions[index]
        // Each row builds its own click handler with its own tag, so tapping a row inserts that
        // row's tag. clickable is applied before padding, so the whole padded area responds to
        // taps.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = TagSuggestionClick(tag, inputTextValue, hashtagStartIndex, showTagSuggestions, currentHashtagSearch)).padding(16.dp, 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The "#" prefix is separate bold text in the primary color, set apart from the plain
            // tag text.
            Text(
                text = "#",
                color = primary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = tag,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp
            )
        }
        // Dividers go only between rows. With 3 suggestions, rows 0 and 1 get one, and row 2, the
        // last, does not.
        if (index < filteredTagSuggestions.size - 1) {
            Divider(
                modifier = Modifier.padding(horizontal = 16.dp),
                color = Color(0xFFF0F0F0)
            )
        }
    }
}
