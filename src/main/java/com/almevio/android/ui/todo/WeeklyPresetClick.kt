package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

// Selecting a preset switches to weekly repetition on the preset's days.
fun weeklyPresetClickHandler(
    preset: WeeklyPreset,
    repeatTypeState: MutableState<String>,
    repeatDaysState: MutableState<List<Int>>
): () -> Unit = {
    repeatTypeState.value = "weekly"
    repeatDaysState.value = preset.days
}
