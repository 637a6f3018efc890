/*
 * Reads the current note color and passes it to NoteColorRow with a callback that writes picks
 * back.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ColumnScope.NoteColorContent(noteColor: MutableState<String?>) {
    val currentNoteColor = noteColor.value
    NoteColorRow(
        currentNoteColor = currentNoteColor,
        onPick = remember(noteColor) { noteColorPickHandler(noteColor) }
    )
}
