package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

// Toggles a single week day and switches to weekly repetition; added days are kept sorted.
fun dayToggleClickHandler(
    isSelected: Boolean,
    day: Int,
    repeatTypeState: MutableState<String>,
    repeatDaysState: MutableState<List<Int>>
): () -> Unit = {
    repeatTypeState.value = "weekly"
    repeatDaysState.value = if (isSelected) {
        // This removes every copy of the day, so a duplicate entry cannot survive a deselect.
        repeatDaysState.value.filter { it != day }
    } else {
        (repeatDaysState.value + day).sorted()
    }
}
