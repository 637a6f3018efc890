package com.almevio.android.ui.home.components

/**
 * A single shared callback that does nothing when invoked.
 */
private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
