/*
 * Callback that reads the current text, tags, images, rating and to-do id from shared Compose
 * state and passes them to onSave in one call.
 */
package com.almevio.android.ui.home.components

import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class SaveTextInputAction(
    private val onSave: (String, List<String>, List<Uri>, Int, Int) -> Unit,
    private val inputTextValue: MutableState<TextFieldValue>,
    private val selectedTags: MutableState<Set<String>>,
    private val selectedImages: MutableState<List<Uri>>,
    private val rating: MutableState<Int>,
    private val selectedTodoId: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        val text = inputTextValue.value.text
        // Text that is empty or only whitespace skips saving entirely, even when tags or images
        // are selected.
        if (text.isNotBlank()) {
            // The tag Set is copied to a list in the Set's iteration order.
            val tags = selectedTags.value.toList()
            val images = selectedImages.value
            val currentRating = rating.value
            val todoId = selectedTodoId.value
            onSave(text, tags, images, currentRating, todoId)
        }
    }
}
