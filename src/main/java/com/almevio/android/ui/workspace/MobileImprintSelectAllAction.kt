/*
 * Select-all toggle: if everything is already selected it clears the selection; otherwise it
 * replaces the selection with every photo's src, dropping any partial choice.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileImprintSelectAllAction(
    private val allSelected: Boolean,
    private val photos: List<MobileImprintTimelinePhoto>,
    private val selectedSrcs: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        selectedSrcs.value = if (allSelected) emptyList() else photos.map { it.src }
    }
}
