/*
 * Binds one row to a move-to-top callback, giving a no-argument action that passes that row.
 */
package com.almevio.android.ui.workspace

import kotlin.Unit

private class MoveTopAction(
    private val onMoveTop: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        onMoveTop(row)
    }
}
