/*
 * Switches the view model into week view and then closes the drawer.
 */
package com.almevio.android.ui.todo

import androidx.compose.material3.DrawerState
import com.almevio.android.viewmodel.TodoViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WeekViewOpenAction(
    private val viewModel: TodoViewModel,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        viewModel.openWeekView()
        // close() suspends, so it is launched on the scope. The week view is requested first and
        // does not wait for the drawer.
        scope.launch { drawerState.close() }
    }
}
