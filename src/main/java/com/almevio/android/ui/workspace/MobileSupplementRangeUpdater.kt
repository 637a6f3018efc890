/*
 * A (Long, Long) callback that writes a chosen start and end into the shared from and to holders.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState

internal class MobileSupplementRangeUpdater(
    private val from: MutableLongState,
    private val to: MutableLongState
) : (Long, Long) -> Unit {
    override fun invoke(newFrom: Long, newTo: Long) {
        from.longValue = newFrom
        to.longValue = newTo
    }

}
