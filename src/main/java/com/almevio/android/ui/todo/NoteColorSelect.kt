/*
 * Builds a click callback that sets the note color state to the fixed value v.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal fun noteColorSelect(v: String, noteColor: MutableState<String>): () -> Unit = {
    noteColor.value = v
}
