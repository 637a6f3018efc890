/*
 * Click handler for a date cell that stores its date as the sheet selection before requesting a
 * preview, so the state is already current during the callback.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class DateSelectClick(
    private val dateStr: String,
    private val onPreviewDate: (String) -> Unit,
    private val sheetSelectedDate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
      sheetSelectedDate.value = dateStr
      onPreviewDate(dateStr)
    }
}
