/*
 * Adds or removes one photo's src in the selection, based on the isSelected value captured when
 * the action was built.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileImprintPhotoToggle(
    private val isSelected: Boolean,
    private val photo: MobileImprintTimelinePhoto,
    private val selectedSrcs: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        selectedSrcs.value = if (isSelected) {
            // List minus removes only the first matching src, while plus appends the src at the
            // end and keeps earlier picks in order.
            selectedSrcs.value - photo.src
        } else {
            selectedSrcs.value + photo.src
        }
    }
}
