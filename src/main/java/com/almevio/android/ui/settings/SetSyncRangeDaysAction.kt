/*
 * Click handler for one sync-range choice: it passes the chosen day count to the view model, then
 * closes the range dropdown.
 */
package com.almevio.android.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal class SetSyncRangeDaysAction(
    private val viewModel: CalendarSyncViewModel,
    private val context: Context,
    private val days: Int,
    private val showRangeDropdown: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.setSyncRangeDays(context, days)
        showRangeDropdown.value = false
    }
}
