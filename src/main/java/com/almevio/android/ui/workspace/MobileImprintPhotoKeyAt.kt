/*
 * Turns a per-photo key function into an index-based one by reading items[index]; an index outside
 * the list throws.
 */
package com.almevio.android.ui.workspace

private class MobileImprintPhotoKeyAt(
    private val key: (MobileImprintTimelinePhoto) -> Any,
    private val items: List<MobileImprintTimelinePhoto>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
