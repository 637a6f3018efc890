package com.almevio.android.viewmodel

// No-op completion callback used by default when creating a todo
internal object CreateTodoCallback : () -> Unit {
    /**
     * Does nothing, so invoking it after any outcome has no side effect.
     */
    override fun invoke() {}
}
