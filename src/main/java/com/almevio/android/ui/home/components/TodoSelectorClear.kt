package com.almevio.android.ui.home.components

class TodoSelectorClear(private val onTodoSelected: ((Int?) -> Unit)) : (() -> Unit) {
    override fun invoke() {
        onTodoSelected(null)
    }
}
