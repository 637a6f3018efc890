/*
 * Flattens every group's rows into one list and passes it to MobileQuadrantView, with a flag for
 * the DONE segment and the current busy set.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MobileTaskQuadrantItem(
    groups: List<MobileTaskGroup>,
    segment: MobileTaskSegment,
    state: MobileTasksState,
    onToggle: (MobileTaskRow) -> Unit,
    onOpen: (MobileTaskRow) -> Unit,
    onQuadrantAdd: (String) -> Unit,
) {
    MobileQuadrantView(
        groups.flatMap { it.rows },
        segment == MobileTaskSegment.DONE,
        state.busy,
        onToggle, onOpen, onQuadrantAdd
    )
}
