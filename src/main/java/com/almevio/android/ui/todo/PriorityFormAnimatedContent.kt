/*
 * Wraps the Eisenhower quadrant chips in a padded form card, feeding them the current priority and
 * importance read from two MutableStates.
 */
package com.almevio.android.ui.todo

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Priority section of the edit sheet: the Eisenhower quadrant chips, writing the
 * picked priority and importance back into their states.
 */
@Composable
internal fun AnimatedVisibilityScope.PriorityFormAnimatedContent(
    priority: MutableState<Int?>,
    isImportant: MutableState<Boolean>,
) {
    EditFormCard(Modifier.padding(horizontal = 12.dp)) {
        // A null priority is passed through unchanged. One onPick call writes both states, so a
        // single pick always sets the two values together.
        EisenhowerQuadrantChips(
            chosenPriority = priority.value,
            chosenIsImportant = isImportant.value,
            onPick = { newP, newImp ->
                priority.value = newP
                isImportant.value = newImp
            },
        )
    }
}
