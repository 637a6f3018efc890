/*
 * Click handler with no arguments that starts an AlmeVio-to-calendar sync through the view model.
 */
package com.almevio.android.ui.settings

import android.content.Context

internal class SyncAlmeVioToCalendarAction(
    private val viewModel: CalendarSyncViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.syncAlmeVioToCalendar(context)
    }
}
