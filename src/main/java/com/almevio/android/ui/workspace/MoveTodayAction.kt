/*
 * Binds one row to a move-to-today callback, giving a no-argument action that passes that row.
 */
package com.almevio.android.ui.workspace

import kotlin.Unit

private class MoveTodayAction(
    private val onMoveToday: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        onMoveToday(row)
    }
}
