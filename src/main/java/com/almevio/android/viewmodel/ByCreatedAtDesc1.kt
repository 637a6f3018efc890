package com.almevio.android.viewmodel

import com.almevio.android.data.model.Todo
import kotlin.comparisons.compareValues

/**
 * 作成日降順でソート（未設定は空文字扱い）
 */
class ByCreatedAtDesc1 : Comparator<Todo> {
    override fun compare(a: Todo, b: Todo): Int {
        // Arguments swapped for descending order; a missing date ("") sorts last.
        return compareValues(b.createdAt ?: "", a.createdAt ?: "")
    }
}
