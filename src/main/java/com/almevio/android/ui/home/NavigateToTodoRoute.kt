package com.almevio.android.ui.home

import com.almevio.android.ui.navigation.Screen

/**
 * 通过底部导航切到 Todo 页。
 */
internal class NavigateToTodoRoute(
    private val onSelectTab: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSelectTab(Screen.Todo.route)
    }
}
