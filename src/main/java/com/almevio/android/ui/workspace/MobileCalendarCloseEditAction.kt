/*
 * Closes the record editor by setting the edited record's id to null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileCalendarCloseEditAction(
    private val editRecord: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        editRecord.value = null
    }
}
