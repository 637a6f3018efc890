package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

/**
 * Ignores all three arguments; the string and status may be null.
 */
private val TodoWeekViewThreeArgListener = { _: Todo, _: String?, _: TodoStatus? -> }
