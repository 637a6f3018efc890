/*
 * Adds or removes one day in the shared repeat days and always switches the repeat type to weekly.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class ToggleRepeatDayAction(
    private val isSelected: Boolean,
    private val day: Int,
    private val repeatType: MutableState<String>,
    private val repeatDays: MutableState<List<Int>>,
) : () -> Unit {

    override fun invoke() {
        repeatType.value = "weekly"
        // Removing filters out every copy of the day. Adding appends and then sorts, so [1, 5]
        // plus 3 gives [1, 3, 5]. Duplicates are not checked, so isSelected must match the current
        // list.
        repeatDays.value = if (isSelected) repeatDays.value.filter { it != day }
        else (repeatDays.value + day).sorted()
    }
}
