/*
 * Opens the weekly view by setting weeklyOpen to true; this callback never sets it back to false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileImprintContentOpenWeekly(
    private val weeklyOpen: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        weeklyOpen.value = true
    }
}
