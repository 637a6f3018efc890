/*
 * Prefixes a tag with "#" for display, so work becomes #work.
 */
package com.almevio.android.ui.workspace

internal object MobileTodoCardTagFormatter : ((String) -> CharSequence) {
    override fun invoke(tag: String): CharSequence = "#$tag"
}
