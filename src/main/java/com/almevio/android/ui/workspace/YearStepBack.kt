/*
 * Lowers the shared year state by one per tap, with no lower bound.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState

/** 上一年按钮的点击处理：年份减一。 */
internal class YearStepBack(
    private val yearState: MutableIntState,
) {
    operator fun invoke() {
        yearState.intValue = yearState.intValue - 1
    }
}
