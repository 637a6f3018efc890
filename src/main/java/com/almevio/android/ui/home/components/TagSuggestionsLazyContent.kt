/*
 * Renders the hashtag suggestion dropdown: one tappable row per filtered suggestion, each with a
 * bold "#" and the tag name, and dividers between rows. A tap passes the tag to
 * selectTagSuggestion along with the shared hashtag-start, input, visibility and search states.
 * This content only draws rows and forwards taps, so the caller owns those states and the
 * filtering.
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
import com.almevio.android.ui.theme.Primary

// ===== 태그 제안 표시 함수 =====
internal class TagSuggestionsLazyContent(
    private val filteredTagSuggestions: List<String>,
    private val hashtagStartIndex: MutableState<Int>,
    private val inputTextValue: MutableState<TextFieldValue>,
    private val showTagSuggestions: MutableState<Boolean>,
    private val currentHashtagSearch: MutableState<String>
) : Function1<LazyListScope, Unit> {
    override fun invoke(listScope: LazyListScope) {
        // Items are added by count without keys, so rows are tracked by position. The index is
        // also needed to decide where dividers go.
        listScope.items(filteredTagSuggestions.size) { index ->
            val tag = filteredTagSuggestions[index]

            // clickable comes before padding, so the padded area of the row also responds to taps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Each row captures its own tag, so a tap always forwards the suggestion
                        // shown in that row.
                        selectTagSuggestion(
                            hashtagStartIndex = hashtagStartIndex,
                            inputTextValue = inputTextValue,
                            showTagSuggestions = showTagSuggestions,
                            currentHashtagSearch = currentHashtagSearch,
                            tag = tag
                        )
                    }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The "#" is drawn as its own bold Primary text, so the tag strings are shown
                // without a hash.
                Text(
                    text = "#",
                    color = Primary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = tag,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp
                )
            }

            // 구분선
            if (index < filteredTagSuggestions.size - 1) {
                // Dividers go only between rows. With 3 suggestions, indices 0 and 1 get one and
                // index 2 gets none; an empty list draws nothing.
                Divider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = Color(0xFFF0F0F0)
                )
            }
        }
    }
}
