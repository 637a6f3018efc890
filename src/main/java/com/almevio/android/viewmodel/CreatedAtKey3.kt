package com.almevio.android.viewmodel

import com.almevio.android.data.model.Todo

/**
 * 作成日のソートキー（未設定は空文字扱い）
 */
internal object CreatedAtKey3 : (Todo) -> Comparable<*> {
    /**
     * A missing date becomes "", sorting before every set date ascending.
     */
    override fun invoke(it: Todo): Comparable<*> = it.createdAt ?: ""
}
