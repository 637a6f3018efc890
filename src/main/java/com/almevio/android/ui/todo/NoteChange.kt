package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

// The note is capped at 5000 characters.
internal fun noteChange(note: MutableState<String>): (String) -> Unit = {
    note.value = it.take(5000)
}
