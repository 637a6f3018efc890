package com.almevio.android.ui.timeline

import com.almevio.android.data.model.Todo

private object CalendarModeTodoSink : (Todo) -> Unit { override fun invoke(todo: Todo) {} }
