/*
 * Binds one row to an open callback as a no-argument action that passes that row.
 */
package com.almevio.android.ui.workspace

import kotlin.Unit

private class OpenRowAction(
    private val onOpen: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        onOpen(row)
    }
}
