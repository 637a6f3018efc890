/*
 * Wraps the edit form's content in an EditFormCard inset 12 dp on each side, callable only inside
 * an AnimatedVisibilityScope.
 */
package com.almevio.android.ui.todo

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.EditFormSection(
    todayDate: String,
    taskDate: MutableState<String?>,
    expandedSection: MutableState<String?>,
    context: Context,
) {
    // The MutableState holders are passed by reference, so any write made by the card content
    // updates the caller's state.
    EditFormCard(
        modifier = Modifier.padding(horizontal = 12.dp),
        content = { EditFormCardContent(todayDate, taskDate, expandedSection, context) }
    )
}
