/*
 * Callback that moves the annual view one year back, with no lower bound.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState

private class DecrementAnnualYear(private val annualYear: MutableIntState) : () -> Unit {
    override fun invoke() { annualYear.intValue = annualYear.intValue - 1 }
}
