/*
 * Puts the note color picker in an EditFormCard padded 12 dp horizontally; as an
 * AnimatedVisibilityScope extension it can only run inside an animated visibility block.
 */
package com.almevio.android.ui.todo

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.NoteColorSection(
    noteColor: MutableState<String?>,
) {
    EditFormCard(
        modifier = Modifier.padding(horizontal = 12.dp),
        content = { NoteColorContent(noteColor) }
    )
}
