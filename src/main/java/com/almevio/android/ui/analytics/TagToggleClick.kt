/*
 * Click handler that passes its fixed tag to onToggleTag.
 */
package com.almevio.android.ui.analytics

internal class TagToggleClick(private val onToggleTag: (String) -> Unit, private val tag: String) : () -> Unit {
    override fun invoke() {
        onToggleTag(tag)
    }
}
