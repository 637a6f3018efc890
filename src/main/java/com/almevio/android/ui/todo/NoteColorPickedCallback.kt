/*
 * Toggles a nullable color selection held in a shared MutableState.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

/**
 * Note color pick handler: picking the already selected color clears it,
 * any other color becomes the new selection.
 */
internal class NoteColorPickedCallback(
    private val noteColor: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(picked: String) {
        // Example: with "a" selected, picking "a" gives null and picking "b" gives "b".
        noteColor.value = if (noteColor.value == picked) null else picked
    }
}
