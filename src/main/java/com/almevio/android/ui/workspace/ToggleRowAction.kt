/*
 * Binds one row to a toggle callback, giving a no-argument action that passes that row.
 */
package com.almevio.android.ui.workspace

import kotlin.Unit

private class ToggleRowAction(
    private val onToggle: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        onToggle(row)
    }
}
