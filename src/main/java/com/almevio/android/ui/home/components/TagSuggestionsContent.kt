/*
 * Builds the tag suggestion list as a function applied to a LazyListScope, turning each filtered
 * tag into one clickable row that shows a bold hash mark and the tag name. A tap passes the tag to
 * selectTagSuggestion along with the shared states for input text, hashtag start index, list
 * visibility and current search, so the row changes no state itself. Thin dividers separate the
 * rows.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

private class TagSuggestionsContent(
    private val filteredTagSuggestions: List<String>,
    private val inputTextValue: MutableState<TextFieldValue>,
    private val hashtagStartIndex: MutableState<Int>,
    private val showTagSuggestions: MutableState<Boolean>,
    private val currentHashtagSearch: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Each suggestion gets one item, and its index is kept so the divider check below can tell
        // the last row; an empty list emits no items.
        lazyColumn.items(filteredTagSuggestions.size) { index ->
            val tag = filteredTagSuggestions[index]
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The tag is captured for each row, so every click handler reports its
                            // own entry.
                            selectTagSuggestion(
                                inputTextValue = inputTextValue,
                                hashtagStartIndex = hashtagStartIndex,
                                showTagSuggestions = showTagSuggestions,
                                currentHashtagSearch = currentHashtagSearch,
                                tag = tag,
                            )
                        }.padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "#",
                    color = primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )

                Text(
                    text = tag,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                )
            }

            // Dividers go only between rows: with three tags, indices 0 and 1 get one and index 2
            // does not.
            if (index < filteredTagSuggestions.size - 1) {
                Divider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = Color(0xFFF0F0F0),
                )
            }
        }
    }
}
