/*
 * Handles a click on one period dropdown entry, sending locked entries to the VIP screen instead
 * of selecting them.
 */
package com.almevio.android.ui.analytics

import androidx.compose.runtime.MutableState

internal class PeriodOptionClick(
    private val isLocked: Boolean,
    private val onNavigateToVip: () -> Unit,
    private val onSelect: (String) -> Unit,
    private val option: PeriodOption,
    private val expandedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Closes the menu before either branch runs.
        expandedState.value = false
        if (isLocked) onNavigateToVip() else onSelect(option.value)
    }
}
