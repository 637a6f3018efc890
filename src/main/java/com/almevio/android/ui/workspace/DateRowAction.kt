/*
 * Binds one row to a date callback as a no-argument action that forwards that row.
 */
package com.almevio.android.ui.workspace

import kotlin.Unit

private class DateRowAction(
    private val onDate: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        onDate(row)
    }
}
