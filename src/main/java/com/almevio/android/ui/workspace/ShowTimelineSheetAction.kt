/*
 * Opens the timeline sheet by setting the shared flag to true; nothing in this class closes it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ShowTimelineSheetAction(
    private val timelineSheetOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        timelineSheetOpen.value = true
    }
}
