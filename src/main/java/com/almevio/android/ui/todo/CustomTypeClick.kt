package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

// Choosing a repeat type clears any selected week days.
fun customTypeClickHandler(
    type: String,
    repeatTypeState: MutableState<String>,
    repeatDaysState: MutableState<List<Int>>
): () -> Unit = {
    repeatTypeState.value = type
    repeatDaysState.value = emptyList()
}
