/*
 * Receives a new start and end pair and writes the start before the end, one setter call per state
 * holder.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState

internal class MobileSupplementDialogRangeChangeAction(
    private val from: MutableLongState,
    private val to: MutableLongState,
) : Function2<Long, Long, Unit> {
    override fun invoke(newFrom: Long, newTo: Long) {
        mobileSupplementDialogSetFrom(from, newFrom)
        mobileSupplementDialogSetTo(to, newTo)
    }
}
