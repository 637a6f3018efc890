/*
 * Maps a tag string to its display form, so work becomes #work.
 */
package com.almevio.android.ui.workspace

internal object HashtagPrefix : (String) -> CharSequence {
    override fun invoke(it: String) = "#$it"
}
