/*
 * Turns the sheet's photo selection into grid items for the confirm callback. It saves the layout
 * mode as preferred when at least two sources are selected, then looks up the selected sources in
 * selection order.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.runtime.MutableState

internal class MobileImprintTimelinePhotosSheetConfirm(
    private val context: Context,
    private val photos: List<MobileImprintTimelinePhoto>,
    private val onConfirm: (
        List<MobileImprintGridImageItem>,
        MobileImprintImageLayoutMode
    ) -> Unit,
    private val selectedSrcs: MutableState<List<String>>,
    private val mode: MutableState<MobileImprintImageLayoutMode>
) : () -> Unit {
    override fun invoke() {
        if (selectedSrcs.value.size >= 2) {
            MobileImprintGridRules.writePreferredLayoutMode(context, mode.value)
        }
        // If two photos share a source, associateBy keeps the last one; selected sources with no
        // matching photo are dropped.
        val bySource = photos.associateBy { it.src }
        val images = selectedSrcs.value.mapNotNull { src ->
            bySource[src]?.let {
                MobileImprintGridImageItem(
                    it.src,
                    it.caption.ifBlank { "时间线图片" }
                )
            }
        }
        // The layout is decided by the images that were found, not by the selection: two sources
        // with one unmatched give one item and STACK.
        onConfirm(images, if (images.size >= 2) mode.value else MobileImprintImageLayoutMode.STACK)
    }
}
