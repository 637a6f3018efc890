/*
 * Holds the editor's state holders and reads their values only when invoked. The record's original
 * start and end times are passed through unchanged.
 */
package com.almevio.android.ui.home.components

import androidx.compose.ui.text.input.TextFieldValue
import com.almevio.android.data.model.TimeRecord

// Saves the edited record unless the text is blank.
internal class RecordEditSaveAction(private val onSave: (String, List<String>, Int, Int, String, String) -> Unit, private val record: TimeRecord, private val inputTextValue: androidx.compose.runtime.MutableState<TextFieldValue>, private val selectedTags: androidx.compose.runtime.MutableState<Set<String>>, private val rating: androidx.compose.runtime.MutableState<Int>, private val selectedTodoId: androidx.compose.runtime.MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        val content = inputTextValue.value.text
        // Text that is blank or only whitespace, such as "   ", skips onSave entirely, so nothing
        // is saved from here.
        if (content.isNotBlank()) {
            onSave(
                content,
                selectedTags.value.toList(),
                rating.value,
                selectedTodoId.value ?: 0,
                record.startTime.orEmpty(),
                record.endTime.orEmpty()
            )
        }
    }
}
