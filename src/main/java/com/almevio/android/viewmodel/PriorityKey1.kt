package com.almevio.android.viewmodel

import com.almevio.android.data.model.Todo

/**
 * 優先順位のソートキー（未設定は5扱い）
 */
internal object PriorityKey1 : (Todo) -> Comparable<*> {
    /**
     * Ascending, priority 3 precedes an unset one, which sorts as 5.
     */
    override fun invoke(it: Todo): Comparable<*> = it.priority ?: 5
}
