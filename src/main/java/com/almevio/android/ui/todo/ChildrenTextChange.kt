package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

// The subtask text is capped at 10000 characters.
internal fun childrenTextChange(childrenText: MutableState<String>): (String) -> Unit = {
    childrenText.value = it.take(10000)
}
