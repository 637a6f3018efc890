/*
 * Places the priority chips inside an EditFormCard padded 12 dp on each side; both state holders
 * go to PriorityChipsContent, so any change it makes reaches the caller.
 */
package com.almevio.android.ui.todo

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.PriorityChipsSection(
    priority: MutableState<Int?>,
    isImportant: MutableState<Boolean?>,
) {
    EditFormCard(
        modifier = Modifier.padding(horizontal = 12.dp),
        content = { PriorityChipsContent(priority, isImportant) }
    )
}
