/*
 * Draws the edit form's animated card, a padded EditFormCard holding a NoteColorRow that shows the
 * current note colour and writes picks back into the shared noteColor state.
 */
package com.almevio.android.ui.todo

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class EditFormAnimatedContent(private val noteColor: MutableState<String>) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
            EditFormCard(Modifier.padding(horizontal = 12.dp)) {
                // The callback is remembered with noteColor as its key, so recomposition reuses
                // the same lambda while the same state object is passed in.
                NoteColorRow(
                    noteColor.value,
                    remember(noteColor) { { color: String -> noteColor.value = color } }
                )

            }
        }
}
