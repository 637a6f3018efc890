/*
 * Merges picked photos into a record's list in order, dropping duplicates and stopping once nine
 * are held.
 */
package com.almevio.android.ui.workspace

/**
 * Photo attachment rules for a record, capped at [limit] photos.
 */
object MobileRecordPhotos {
    const val limit = 9

    /** Remaining capacity; out-of-range counts are clamped rather than throwing. */
    fun remaining(count: Int): Int = limit - count.coerceIn(0, limit)

    /** Appends selected items not already present, in order, until the limit is reached. */
    fun <T> adding(selected: List<T>, existing: List<T>): List<T> {
        val result = existing.toMutableList()
        for (item in selected) {
            // Checked before each item, so 8 existing photos plus 3 new picks yields 9.
            if (remaining(result.size) <= 0) break
            if (item !in result) result += item
        }
        return result
    }
}
