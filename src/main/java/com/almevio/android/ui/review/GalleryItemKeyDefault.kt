package com.almevio.android.ui.review

// Default content type: every item gets none.
object GalleryItemKeyDefault : (Any?) -> Nothing? {
    /**
     * Null for every item puts them all in one shared content type.
     */
    override fun invoke(item: Any?) = null
}
