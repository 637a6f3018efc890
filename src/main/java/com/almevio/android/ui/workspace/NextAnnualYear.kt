/*
 * Callback that advances the annual view's year, leaving the next value to
 * MobileImprintExtras.nextYear given the current thisYear.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState

private class NextAnnualYear(
    private val thisYear: Int,
    private val annualYear: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        annualYear.intValue = MobileImprintExtras.nextYear(annualYear.intValue, thisYear)
    }
}
