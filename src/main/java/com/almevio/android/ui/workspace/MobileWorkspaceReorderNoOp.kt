/*
 * Supplies a reorder callback that does nothing when invoked and returns Unit.
 */
package com.almevio.android.ui.workspace

internal object MobileWorkspaceReorderNoOp : () -> Unit {
    override fun invoke() = Unit
}
