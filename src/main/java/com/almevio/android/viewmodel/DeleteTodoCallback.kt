package com.almevio.android.viewmodel

// No-op completion callback used by default when deleting a todo
internal object DeleteTodoCallback : () -> Unit {
    /**
     * Does nothing, so invoking it after any outcome has no side effect.
     */
    override fun invoke() {}
}
