package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.almevio.android.data.model.TimeRecord

private class SaveRecordAction(
    private val onSave: (String, List<String>, Int, Int, String, String) -> Unit,
    private val record: TimeRecord,
    private val inputTextValue: MutableState<TextFieldValue>,
    private val selectedTags: MutableState<Set<String>>,
    private val rating: MutableState<Int>,
    private val selectedTodoId: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Whitespace-only text skips the call, so nothing is saved.
        if (inputTextValue.value.text.isNotBlank()) {
            // Tags go as a list, and null record times become empty strings.
            onSave(
                inputTextValue.value.text,
                selectedTags.value.toList(),
                rating.value,
                selectedTodoId.value,
                record.startTime.orEmpty(),
                record.endTime.orEmpty(),
            )
        }
    }
}
