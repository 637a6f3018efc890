/*
 * Selection handler for one row of a time-filter dropdown.
 */
package com.almevio.android.ui.review

import androidx.compose.runtime.MutableState
import com.almevio.android.viewmodel.DailyReviewViewModel

internal class FilterDropdownRowSelectAction(
    private val onFilterSelected: (DailyReviewViewModel.TimeFilter) -> Unit,
    private val filter: DailyReviewViewModel.TimeFilter,
    private val showDropdownState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The row's filter is reported to the caller before the dropdown is closed, so the menu
        // closes on every pick.
        onFilterSelected(filter)
        showDropdownState.value = false
    }
}
