package com.almevio.android.ui.todo

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus

/** onTodoDrop 的默认空实现 */
internal object NoopTodoDrop : (Todo, String?, TodoStatus?) -> Unit {
    /**
     * Every drop is discarded, whatever date or status it carries.
     */
    override fun invoke(todo: Todo, date: String?, status: TodoStatus?) = Unit
}
