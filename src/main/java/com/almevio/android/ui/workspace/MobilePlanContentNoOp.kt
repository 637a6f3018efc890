/*
 * Supplies an empty no-argument callback for places that need a handler but no action.
 */
package com.almevio.android.ui.workspace

/** Callback that does nothing. */
private class MobilePlanContentNoOp : () -> Unit {
    override fun invoke() {
    }
}
