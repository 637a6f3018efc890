/*
 * Handles a tab choice from the drawer. The calendar tab hands off to a navigation callback, and
 * every other tab becomes the view model's selected tab. The drawer closes in either case.
 */
package com.almevio.android.ui.todo

import androidx.compose.material3.DrawerState
import com.almevio.android.viewmodel.TodoViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TodoTabSelectAction(
    private val onNavigateToCalendar: (() -> Unit)?,
    private val viewModel: TodoViewModel,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : (TodoViewModel.TodoTab) -> Unit {
    override fun invoke(tab: TodoViewModel.TodoTab) {
        // The calendar tab navigates away instead of switching the list
        if (tab == TodoViewModel.TodoTab.CALENDAR) {
            // When no calendar callback is supplied, picking the calendar tab only closes the
            // drawer.
            onNavigateToCalendar?.invoke()
        } else {
            viewModel.setSelectedTab(tab)
        }
        // This runs after either branch and is launched because close() suspends.
        scope.launch { drawerState.close() }
    }
}
