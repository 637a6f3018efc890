/*
 * Renders the hashtag suggestion dropdown as LazyColumn rows when invoked with its LazyListScope.
 * Each row shows a bold "#" followed by the tag. Tapping a row hands that tag and the four shared
 * MutableState holders to selectTagSuggestion. The rows only read the suggestion list and never
 * change these states themselves.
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

/**
 * タグ候補ドロップダウンのLazyColumnのcontent。
 */
class TagSuggestionsListContent(
    private val filteredTagSuggestions: List<String>,
    private val hashtagStartIndex: MutableState<Int>,
    private val inputTextValue: MutableState<TextFieldValue>,
    private val showTagSuggestions: MutableState<Boolean>,
    private val currentHashtagSearch: MutableState<String>
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Rows are created by count with no key, so Compose identifies them by position, and the
        // index is also used to decide on the divider.
        lazyColumn.items(filteredTagSuggestions.size) { index ->
            val tag = filteredTagSuggestions[index]
            // clickable comes before padding in the modifier chain, so the padded area around the
            // text also responds to taps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The state holders are passed rather than their values, so the call works
                        // with the state as it is at click time.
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
                // The "#" is drawn as its own Text, so the tag strings in the list carry no
                // prefix.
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
            // Separator between suggestions, omitted after the last one
            if (index < filteredTagSuggestions.size - 1) {
                // With three suggestions, the rows at index 0 and 1 each end in a divider and the
                // row at index 2 does not.
                Divider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = Color(0xFFF0F0F0)
                )
            }
        }
    }
}
