/*
 * Renders a small heading plus a wrapping row of pill-shaped chips, one per template in quick,
 * inside the caller's column. Each chip's click calls quickTagClick with that template and every
 * editor state holder this function receives, so all edits happen through those shared holders.
 * When locked is true, every chip is still shown but disabled.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.JsonObject

// Row of frequently used templates; tapping one applies it to the record being edited.
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.QuickTagsColumnContent(
    quick: MutableState<List<JsonObject>>,
    locked: Boolean,
    manualTags: MutableState<List<String>>,
    suppressed: MutableState<Set<String>>,
    fullPage: Boolean,
    text: MutableState<String>,
    parseError: MutableState<String>,
    from: MutableLongState,
    known: MutableState<List<String>>,
    tags: MutableState<List<String>>,
    to: MutableLongState,
    rating: MutableIntState,
) {
    // An empty template list renders nothing at all, not even the heading, so this block adds no
    // height or spacing to the column.
    if (quick.value.isNotEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = "常用快捷",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Chips wrap onto new lines once they overflow the available width, with 6 dp between
            // neighbouring chips and 2 dp between wrapped lines.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // quick.value is read during composition, so assigning a new list recomposes this
                // row; the 999 dp corner radius exceeds half of any chip's height, which rounds
                // each chip into a pill.
                quick.value.forEach { template ->
                    Surface(
                        onClick = {
                            quickTagClick(
                                template,
                                manualTags,
                                suppressed,
                                fullPage,
                                text,
                                parseError,
                                from,
                                known,
                                tags,
                                to,
                                rating,
                            )
                        },
                        enabled = !locked,
                        shape = RoundedCornerShape(999.dp),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.055f),
                    ) {
                        // The label is a plus sign followed by the template's name field; if that
                        // key is missing, the safe call yields null and the text reads "+null".
                        Text(
                            text = "+${template["name"]?.asString}",
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                        )
                    }
                }
            }
        }
    }
}
