package com.almevio.android.ui.home.components

class TodoSelectorClearNested(private val onTodoSelected: ((Int?) -> Unit)) : (() -> Unit) {
    override fun invoke() {
        onTodoSelected(null)
    }
}
