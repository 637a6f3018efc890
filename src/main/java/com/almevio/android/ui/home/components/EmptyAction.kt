/*
 * A single shared no-argument function object that does nothing when invoked.
 */
package com.almevio.android.ui.home.components

private object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
