package com.almevio.android.viewmodel

import com.almevio.android.data.model.Todo

/**
 * 重要フラグのソートキー（否定値なので重要なTODOが先になる）
 */
internal object ImportantKey3 : (Todo) -> Comparable<*> {
    override fun invoke(it: Todo): Comparable<*> = !(it.isImportant ?: false)
}
