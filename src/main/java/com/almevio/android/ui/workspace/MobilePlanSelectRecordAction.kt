/*
 * Click handler that selects the block's record by id and then clears the block-action state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobilePlanSelectRecordAction(
    private val b: MobilePlanBlock,
    private val record: MutableState<Int?>,
    private val action: MutableState<MobilePlanBlock?>,
) : Function0<Unit> {
    override fun invoke() {
        record.value = b.record?.id
        // The id is read from b, not from the action state, so clearing the action state
        // afterwards loses nothing.
        action.value = null
    }
}
