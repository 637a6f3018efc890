package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

// Picking the current color again clears it.
internal fun noteColorPickHandler(noteColor: MutableState<String?>): (String) -> Unit = { picked ->
    noteColor.value = if (noteColor.value == picked) null else picked
}
