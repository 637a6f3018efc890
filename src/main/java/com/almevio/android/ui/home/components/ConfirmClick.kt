/*
 * Reads the sheet's selected date when clicked, not when constructed, and passes it to the confirm
 * callback.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ConfirmClick(
    private val onConfirm: (String) -> Unit,
    private val sheetSelectedDate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
      onConfirm(sheetSelectedDate.value)
    }
}
