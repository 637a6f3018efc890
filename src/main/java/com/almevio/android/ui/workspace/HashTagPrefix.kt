/*
 * Turns a tag into text with a leading space and hash sign.
 */
package com.almevio.android.ui.workspace

internal object HashTagPrefix : (String) -> CharSequence { override fun invoke(tag: String): CharSequence = " #$tag" }
