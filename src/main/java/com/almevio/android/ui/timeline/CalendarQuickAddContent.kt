/*
 * Renders the quick-add panel for a calendar time range. It shows a header with start and end
 * labels and a save button, a multi-line content field, an optional searchable row of tag chips,
 * and an error line. All input state lives in MutableState holders passed to the constructor, so
 * the panel reads and writes them directly and recomposes when they change. The save button passes
 * those same holders, with the scope, date, range and onSuccess callback, to
 * CalendarQuickAddSaveAction.
 */
package com.almevio.android.ui.timeline

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.textSecondary
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CalendarQuickAddContent(
    private val content: MutableState<String>,
    private val tagSearch: MutableState<String>,
    private val errorMsg: MutableState<String?>,
    private val focusRequester: FocusRequester,
    private val initialStartMinutes: Int,
    private val endMinutes: Int,
    private val availableTags: MutableState<List<String>>,
    private val selectedTag: MutableState<String>,
    private val isSaving: MutableState<Boolean>,
    private val displayDate: Date,
    private val context: Context,
    private val scope: CoroutineScope,
    private val onSuccess: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // ── 时间划线：起→终 + 保存 ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The start and end labels sit in matching primary-container surfaces, joined by an
            // arrow, so they read as one range.
            Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.primaryContainer) {
                quickAddStartLabel(initialStartMinutes)
            }
            Text("→", color = textSecondary, fontSize = 14.sp)
            Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.primaryContainer) {
                quickAddEndLabel(endMinutes)
            }
            // The weighted spacer takes up the leftover width, which pushes the save button to the
            // right edge of the row.
            Spacer(Modifier.weight(1f))
            // A fresh save action is built on every recomposition from the current holders. The
            // button is enabled only when the content is non-blank and no save is running, so
            // whitespace-only text or a second tap during a save cannot trigger it.
            Button(
                onClick = CalendarQuickAddSaveAction(scope, content, isSaving, errorMsg, context, displayDate, initialStartMinutes, endMinutes, selectedTag, onSuccess),
                enabled = content.value.isNotBlank() && !isSaving.value,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // While isSaving is true, the label becomes a small spinner plus the saving text.
                // The button is disabled during this time.
                if (isSaving.value) {
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
                    Spacer(Modifier.width(6.dp))
                    Text("保存中...", fontSize = 12.sp)
                } else {
                    Text("保存", fontSize = 12.sp)
                }
            }
        }

        // ── 内容输入 ──
        OutlinedTextField(
            value = content.value,
            onValueChange = { content.value = it },
            modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
            placeholder = { Text("记录内容…", color = textSecondary, fontSize = 14.sp) },
            isError = errorMsg.value != null,
            keyboardOptions = KeyboardOptions(
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(
                onDone = { },
            ),
            maxLines = 3,
            singleLine = false,
        )

        // ── 标签 ──
        if (availableTags.value.isNotEmpty()) {
            // The filter is recomputed only when the tag list or the search text changes. The
            // query is trimmed first: a blank query keeps every tag, and any other query does a
            // case-insensitive substring match. For example, " wo " matches "Work" and "homework".
            val filteredTags = remember(availableTags.value, tagSearch.value) {
                val q = tagSearch.value.trim()
                if (q.isBlank()) availableTags.value
                else availableTags.value.filter { it.contains(q, ignoreCase = true) }
            }
            OutlinedTextField(
                value = tagSearch.value,
                onValueChange = { tagSearch.value = it },
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(fontSize = 13.sp),
                placeholder = { Text("搜索标签…", color = textSecondary, fontSize = 12.sp) },
                singleLine = true,
            )
            // When the search matches nothing, a "no matching tags" message replaces the chip row,
            // so the section never looks empty.
            if (filteredTags.isNotEmpty()) {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Tapping the selected chip clears the selection to an empty string, and
                    // tapping any other chip replaces it. This means at most one tag is selected
                    // at a time.
                    items(filteredTags) { tag ->
                        FilterChip(
                            selected = selectedTag.value == tag,
                            onClick = { selectedTag.value = if (selectedTag.value == tag) "" else tag },
                            label = { Text("#$tag", fontSize = 11.sp) },
                            modifier = Modifier.height(30.dp),
                        )
                    }
                }
            } else {
                Text("没有匹配的标签", color = textSecondary, fontSize = 12.sp)
            }
        }

        // ── Error ──
        if (errorMsg.value != null) {
            // This line appears only when errorMsg is non-null. The same condition also puts the
            // content field into its error style.
            Text(errorMsg.value!!, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
        }
    }
    }
}
