package com.almevio.android.viewmodel

// No-op completion callback used by default when creating a category
internal object CreateCategoryCallback : () -> Unit {
    /**
     * Does nothing, so invoking it after any outcome has no side effect.
     */
    override fun invoke() {}
}
