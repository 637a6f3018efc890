/*
 * Builds the home dropdown menu's items as a composable lambda stored in content, capturing the
 * menu flag, view models, workspace, context and navigation that the items need. Each item clears
 * homeMenu before it acts, so the menu closes whichever entry is chosen. Refresh reloads the
 * mobile workspace first and then reloads today's data, quick buttons and notifications. It reads
 * selectedDate.value at click time, so the reload uses the date selected at that moment rather
 * than the date when the class was built.
 */
package com.almevio.android.ui.home

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.almevio.android.ui.workspace.MobileOpenRecordStore
import com.almevio.android.ui.workspace.MobilePlanner
import com.almevio.android.ui.workspace.MobileWorkspaceViewModel
import com.almevio.android.viewmodel.HomeViewModel
import com.almevio.android.viewmodel.NotificationViewModel

internal class HomeMenuContent(
    private val homeMenu: MutableState<Boolean>,
    private val viewModel: HomeViewModel,
    private val notificationViewModel: NotificationViewModel,
    private val workspace: MobileWorkspaceViewModel,
    private val context: Context,
    private val openRecord: MobileOpenRecordStore,
    private val selectedDate: State<String>,
    private val navController: NavHostController,
) {
    // Items of the home dropdown menu; each one closes the menu first.
    val content: @Composable ColumnScope.() -> Unit = {
        DropdownMenuItem(
            text = { Text("Refresh") },
            onClick = {
                homeMenu.value = false
                refreshMobile(workspace, context, openRecord)
                viewModel.loadTodayData(selectedDate.value)
                viewModel.loadQuickButtons()
                notificationViewModel.loadNotifications()
            },
        )
        val openPlanner: () -> Unit = remember(homeMenu) {
            {
                // remember keyed on homeMenu keeps the same lambda across recompositions while the
                // state object stays the same, which gives the Planner item a stable onClick.
                homeMenu.value = false
                MobilePlanner.open()
            }
        }
        DropdownMenuItem(
            text = { Text("Planner") },
            onClick = openPlanner,
        )
        DropdownMenuItem(
            text = { Text("Record tools") },
            onClick = {
                homeMenu.value = false
                navController.navigate("record-tools")
            },
        )
    }
}
