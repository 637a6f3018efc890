/*
 * Click callback that only ever sets the shared zones flag to true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ShowZonesClick(
    private val zonesState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        zonesState.value = true
    }
}
