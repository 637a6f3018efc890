package com.almevio.android.viewmodel

// No-op completion callback used by default when updating a todo
internal object UpdateTodoCallback : () -> Unit {
    /**
     * Does nothing, so invoking it after any outcome has no side effect.
     */
    override fun invoke() {}
}
