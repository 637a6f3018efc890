/*
 * An empty success callback, passed where overdue moves need no extra step.
 */
package com.almevio.android.ui.workspace

private object MoveOverdueNoop : () -> Unit {
    override fun invoke() = Unit
}
