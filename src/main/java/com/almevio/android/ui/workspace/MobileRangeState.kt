package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo

data class MobileRangeState(
    val scope: String = "",
    val records: List<TimeRecord> = emptyList(),
    val todos: List<Todo> = emptyList(),
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val error: String? = null
)
