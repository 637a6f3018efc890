package com.almevio.android.ui.timeline

import com.almevio.android.data.model.Todo

/**
 * CalendarWeekView 的空待办回调 lambda。
 */
internal val CalendarWeekViewTodoLambda: (Todo) -> Unit = { _: Todo -> }
