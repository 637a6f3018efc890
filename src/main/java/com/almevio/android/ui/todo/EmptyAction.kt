/*
 * Shared do-nothing callback for places that need a () -> Unit but no action.
 */
package com.almevio.android.ui.todo

private object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
