/*
 * Click handler with no arguments that asks the view model to reset its synced event IDs, passing
 * the stored context.
 */
package com.almevio.android.ui.settings

import android.content.Context

internal class ResetSyncedEventIdsAction(
    private val viewModel: CalendarSyncViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        viewModel.resetSyncedEventIds(context)
    }
}
