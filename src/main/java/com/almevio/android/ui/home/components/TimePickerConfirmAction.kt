/*
 * Builds a time-range string from the four picker states and passes it to onTimeSelected.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

/**
 * 时间选择确认回调。
 * 
 * 将所选起止时间格式化为 "HH:mm-HH:mm" 后传给 onTimeSelected。
 */
private fun TimePickerConfirmAction(
    onTimeSelected: (String) -> Unit,
    startHour: MutableState<Int>,
    startMinute: MutableState<Int>,
    endHour: MutableState<Int>,
    endMinute: MutableState<Int>,
) {
    // Each field is padded to two digits, so 9, 5, 13, 0 gives "09:05-13:00".
    val s = "%02d:%02d-%02d:%02d".format(
        startHour.value,
        startMinute.value,
        endHour.value,
        endMinute.value
    )
    onTimeSelected(s)
}
