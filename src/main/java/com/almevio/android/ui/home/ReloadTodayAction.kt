/*
 * A full reload action that first refreshes the mobile workspace data and then asks the home view
 * model to load data for the selected date.
 */
package com.almevio.android.ui.home

import android.content.Context
import androidx.compose.runtime.State
import com.almevio.android.ui.workspace.MobileOpenRecordStore
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel
import com.almevio.android.viewmodel.HomeViewModel

internal class ReloadTodayAction(
    private val viewModel: HomeViewModel,
    private val workspace: MobileWorkspaceViewModel,
    private val context: Context,
    private val openRecord: MobileOpenRecordStore,
    private val selectedDate: State<String>,
)
 : Function0<Unit> {
    override fun invoke() {
        refreshMobile(model = workspace, context = context, store = openRecord)
        // The selected date is read at call time, so each invoke uses the date current at that
        // moment, not the one at construction.
        viewModel.loadTodayData(selectedDateOf(selectedDate))
    }
}
