package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

data class MobileTasksState(
    val all: List<Todo> = emptyList(),
    val days: Map<String, List<Todo>> = emptyMap(),
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
    val busy: Set<Int> = emptySet(),
    val undo: MobileTaskRow? = null,
    val completedFrom: String? = null,
    val creating: Boolean = false,
    val inboxNeedsTriage: Int = 0,
    val donePageDone: Boolean = false,
)
