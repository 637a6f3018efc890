/*
 * Binds one row to any row callback, giving a no-argument action that forwards it.
 */
package com.almevio.android.ui.workspace

import kotlin.Unit

private class NestedRowCallbackAction(
    private val it: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        it(row)
    }
}
