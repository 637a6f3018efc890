/*
 * Maps a tap on a grid thumbnail to a position in the photo gallery, and writes both the gallery
 * list and that position into shared state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MobileImprintGalleryIndexSelector(
        private val gridSrcs: List<String>,
        private val photos: List<String>,
        private val imageOrigin: String,
        private val gallery: MutableState<List<String>>,
        private val galleryIndex: MutableIntState
) : Function1<Int, Unit> {
        override fun invoke(index: Int) {
                // An index past the end of the grid gives null, so the position falls back to 0.
                val selectedSrc = gridSrcs.getOrNull(index)
                // 在 photos 中找与所点网格图存储地址相同的那一张，找不到则沿用网格下标
                val resolvedIndex = if (selectedSrc != null) {
                        // Both sides go through toStorageSrc with the same imageOrigin, and the
                        // first match wins, e.g. grid index 1 matching photos[3] yields 3.
                        val sameImage = photos.indexOfFirst { photo ->
                                MobileImprintGridRules.toStorageSrc(photo, imageOrigin) ==
                                        MobileImprintGridRules.toStorageSrc(selectedSrc, imageOrigin)
                        }
                        if (sameImage >= 0) sameImage else index
                } else {
                        0
                }

                // With no photos the grid becomes the gallery, and the grid index then applies to
                // it.
                gallery.value = photos.ifEmpty { gridSrcs }
                galleryIndex.intValue = resolvedIndex
        }
}
