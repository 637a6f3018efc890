package com.almevio.android.viewmodel

import com.almevio.android.data.model.Todo
import kotlin.comparisons.compareValues

/**
 * 作成日順でソート（古い順、未設定は空文字扱い）
 */
class ByCreatedAtAsc1 : Comparator<Todo> {
    override fun compare(a: Todo, b: Todo): Int {
        // Plain string order; a missing date ("") sorts before every set one.
        return compareValues(a.createdAt ?: "", b.createdAt ?: "")
    }
}
