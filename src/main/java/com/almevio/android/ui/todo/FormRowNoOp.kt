/*
 * Provides a single stateless no-argument callback that does nothing when invoked.
 */
package com.almevio.android.ui.todo

private object FormRowNoOp : () -> Unit {
    override fun invoke() = Unit
}
