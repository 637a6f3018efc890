/*
 * Binds one row to a focus callback, giving a no-argument action that passes that row.
 */
package com.almevio.android.ui.workspace

import kotlin.Unit

internal class FocusRowAction(
    private val onFocus: (MobileTaskRow) -> Unit,
    private val row: MobileTaskRow,
) : () -> Unit {
    override fun invoke() {
        onFocus(row)
    }
}
