/*
 * Applies a category selection in the view model and then closes the drawer, so picking a category
 * both filters and dismisses the menu.
 */
package com.almevio.android.ui.todo

import androidx.compose.material3.DrawerState
import com.almevio.android.viewmodel.TodoViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CategorySelectAction(
    private val viewModel: TodoViewModel,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : (Int?) -> Unit {
    override fun invoke(categoryId: Int?) {
        viewModel.setSelectedCategory(categoryId)
        // close() suspends while the drawer animates, so it runs in a coroutine launched on the
        // given scope; the selection is already set before it starts.
        scope.launch { drawerState.close() }
    }
}
