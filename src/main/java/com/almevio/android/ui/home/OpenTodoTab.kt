package com.almevio.android.ui.home

import com.almevio.android.ui.navigation.Screen

private class OpenTodoTab(
    private val onSelectTab: (String) -> Unit,
)
 : Function0<Unit> {
    override fun invoke() {
        onSelectTab(Screen.Todo.route)
    }
}
