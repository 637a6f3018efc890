package com.almevio.android.ui.review

// Maps a grid index to the key of the item at that index.
class GalleryItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * The index must lie within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
