/*
 * Shows a card of tag suggestions inside an AnimatedVisibilityScope: a header row with a tag icon,
 * a label and a close button, then a divider and a scrollable list of the filtered tags, each
 * shown with a leading '#'. The caller owns every piece of state, passed in as MutableState, so
 * this composable only reads and writes it. The close button sets showTagSuggestions to false.
 * Tapping a tag hands that tag to selectTagSuggestion, along with the input text, the current hashtag
 * search, the hashtag start index and the visibility flag. The card is capped at 180dp tall, so a
 * long list scrolls inside it.
 */
package com.almevio.android.ui.home.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

/**
 * 标签建议区域动画内容
 */
@Composable
internal fun AnimatedVisibilityScope.TagSuggestionsAnimatedContent(
    showTagSuggestions: MutableState<Boolean>,
    filteredTagSuggestions: List<String>,
    hashtagStartIndex: MutableState<Int>,
    inputTextValue: MutableState<TextFieldValue>,
    currentHashtagSearch: MutableState<String>
) {
    // 标签建议区域
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 8.dp)
            .heightIn(max = 180.dp),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 4.dp
    ) {
        // Stacks the header, the divider and the list from top to bottom, each filling the card's
        // width.
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.LocalOffer,
                    contentDescription = "标签",
                    modifier = Modifier.size(16.dp),
                    tint = primary
                )
                Text(
                    text = "选择标签",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
                // The weighted spacer takes all the width the icon and label leave over, which
                // pushes the close button to the right edge of the row.
                Spacer(modifier = Modifier.weight(1f))
                // Keyed on the showTagSuggestions state object, so the same dismiss lambda is
                // reused across recompositions and is only rebuilt when a different state instance
                // is passed in.
                val onDismiss = remember(showTagSuggestions) {
                    { showTagSuggestions.value = false }
                }
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(20.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "关闭"
                    )
                }
            }
            // This fixed light grey line does not follow the theme's colour scheme.
            Divider(color = Color(0xFFE0E0E0))
            // The card's 180dp height cap bounds this list, so it scrolls once its rows no longer
            // fit under the header.
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Rows are identified by position because no key is given. An empty list leaves
                // only the header and divider visible.
                items(filteredTagSuggestions) { tag ->
                    Text(
                        text = "#$tag",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // clickable comes before padding in the modifier chain, so the tap
                                // target covers the whole padded row, not just the text.
                                selectTagSuggestion(
                                    tag = tag,
                                    inputTextValue = inputTextValue,
                                    currentHashtagSearch = currentHashtagSearch,
                                    hashtagStartIndex = hashtagStartIndex,
                                    showTagSuggestions = showTagSuggestions
                                )
                            }
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                    )
                }
            }
        }
    }
}
