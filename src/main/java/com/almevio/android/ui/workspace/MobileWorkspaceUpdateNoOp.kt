/*
 * Supplies an update callback that does nothing when invoked and returns Unit.
 */
package com.almevio.android.ui.workspace

internal object MobileWorkspaceUpdateNoOp : () -> Unit {
    override fun invoke() = Unit
}
