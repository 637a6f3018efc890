/*
 * Saves the review by passing the date, content and optional title to the save callback, then
 * hides the save dialog.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState

internal class SaveClickAction(
    private val onSave: (date: String, content: String, title: String?) -> Unit,
    private val editingDate: String,
    private val content: MutableState<String>,
    private val title: MutableState<String>,
    private val showSaveDialog: MutableState<Boolean>,
) {
    operator fun invoke() {
        val t = title.value
        // A blank title such as "  " is passed as null.
        onSave(editingDate, content.value, t.ifBlank { null })
        showSaveDialog.value = false
    }
}
