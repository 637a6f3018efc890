package com.almevio.android.viewmodel

// No-op completion callback used by default when updating a category
internal object UpdateCategoryCallback : () -> Unit {
    /**
     * Does nothing, so invoking it after any outcome has no side effect.
     */
    override fun invoke() {}
}
