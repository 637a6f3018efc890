/*
 * Callback that shows the date picker by setting its shared flag to true.
 */
package com.almevio.android.ui.home

internal class ShowDatePicker(
    private val showDatePicker: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}
