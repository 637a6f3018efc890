/*
 * Deduplicates record keys over successive page loads, keeping state in one instance for the whole
 * listing.
 */
package com.almevio.android.ui.me

/** Tracks record keys across pages. Each accepted page yields the indices of
 * keys not seen before and whether more pages follow; a page that brings
 * nothing new while more are expected is an error. */
class MobileRecordPages {
    // Keys of all pages accepted so far.
    private val seen = mutableSetOf<String>()

    fun accept(keys: List<String>, page: Int, pages: Int): Pair<List<Int>, Boolean> {
        // A key repeated within a page keeps only its first index.
        val selected = keys.indices.filter { seen.add(keys[it]) }
        // Without a page count, a full page of 500 keys implies that another page follows.
        val more = if (pages > 0) page < pages else keys.size >= 500
        if (selected.isEmpty() && (more || (page != 1 && keys.isNotEmpty()))) {
            throw IllegalStateException("记录分页未更新，请稍后重试")
        }
        return selected to more
    }
}
