/*
 * Advances the shared year state on each tap, taking the new value from
 * MobileImprintExtras.nextYear given the current selection and thisYear.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState

/** 下一年按钮的点击处理：新年份由 MobileImprintExtras.nextYear 给出。 */
private class YearStepForward(private val thisYear: Int, private val yearState: MutableIntState) {
    operator fun invoke() {
        yearState.intValue = MobileImprintExtras.nextYear(yearState.intValue, thisYear)
    }
}
