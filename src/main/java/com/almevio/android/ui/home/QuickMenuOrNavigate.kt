/*
 * Menu-item click handler that dispatches on the item's display title. A few exact titles get
 * special handling, and every other title navigates to the route of the supplied screen.
 */
package com.almevio.android.ui.home

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.viewmodel.TodoViewModel

/**
 * 菜单项点击：快捷记录打开快捷按钮管理，收集箱切到 Todo 的收集箱页，其余按路由导航。
 */
internal class QuickMenuOrNavigate(
    private val title: String,
    private val onSelectTab: (String) -> Unit,
    private val navController: NavHostController,
    private val screen: Screen,
    private val showQuickButtonManage: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Matching uses the exact title text, so a label that differs from these strings falls
        // through to the else branch and plain route navigation.
        when (title) {
            "快捷记录" -> showQuickButtonManage.value = true
            "收集箱" -> {
                TodoViewModel.setPendingInitialTab(TodoViewModel.TodoTab.INBOX)
                onSelectTab(Screen.Todo.route)
            }
            "专注" -> navController.navigate(Screen.Focus.route)
            else -> navController.navigate(screen.route)
        }
    }
}
