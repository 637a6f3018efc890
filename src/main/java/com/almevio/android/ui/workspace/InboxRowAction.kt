/*
 * Binds one row to an inbox callback, giving a no-argument action that passes that row.
 */
package com.almevio.android.ui.workspace

import kotlin.Unit

private class InboxRowAction(
    private val onInbox: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        onInbox(row)
    }
}
