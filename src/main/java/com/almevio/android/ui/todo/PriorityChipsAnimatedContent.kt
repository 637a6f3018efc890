/*
 * Places PriorityChipsContent inside an EditFormCard with 12dp horizontal padding. Because of the
 * AnimatedVisibilityScope receiver, callers invoke it from an AnimatedVisibility content lambda,
 * and both state holders pass through unchanged.
 */
package com.almevio.android.ui.todo

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.PriorityChipsAnimatedContent(
    priorityState: MutableState<Int?>,
    isImportantState: MutableState<Boolean?>
) {
    EditFormCard(
        modifier = Modifier.padding(horizontal = 12.dp),
        content = { PriorityChipsContent(priorityState, isImportantState) }
    )
}
