/*
 * Handles the on/off callback for span mode. When span mode is turned on, it also adjusts the
 * start and end dates so the span is usable straight away.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

/** 切换跨天模式；开启时补齐开始日期，并保证结束日期不早于开始日期。 */
    private class MobileTaskSpanModeChange(
        private val isSpanMode: MutableState<Boolean>,
        private val date: MutableState<String>,
        private val spanEnd: MutableState<String>
    ) : (Boolean) -> Unit {
        override fun invoke(enabled: Boolean) {
            isSpanMode.value = enabled
            if (enabled) {
                val startDate: String = date.value.ifBlank { MobileWorkspaceRules.today() }
                date.value = startDate
                // The dates are compared as strings. When the end sorts before the start, it is
                // reset to the start plus two days.
                if (spanEnd.value < startDate) spanEnd.value = MobileWorkspaceRules.addDays(startDate, 2)
            }
        }
    }
