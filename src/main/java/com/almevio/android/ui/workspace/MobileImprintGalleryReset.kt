/*
 * Points the shared gallery at the full photos list and moves the shared index back to the first
 * item.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MobileImprintGalleryReset(
        private val photos: List<String>,
        private val gallery: MutableState<List<String>>,
        private val galleryIndex: MutableIntState
) : Function0<Unit> {
        override fun invoke() {
                gallery.value = photos
                // The index is reset right after the list swap, so both states describe the new
                // gallery together.
                galleryIndex.intValue = 0
        }
}
