/*
 * Click handler that selects the captured layer by writing it into the shared layer state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class LayerSelectAction(
    private val item: MobileTimelineExtras.Layer,
    private val layerState: MutableState<MobileTimelineExtras.Layer?>,
) : () -> Unit {
    override fun invoke() {
        layerState.value = item
    }
}
