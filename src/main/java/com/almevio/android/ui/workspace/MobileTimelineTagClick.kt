/*
 * Binds one tag string to a callback, so a click passes that exact tag along.
 */
package com.almevio.android.ui.workspace

/** 点击标签时把该标签交给回调。 */
internal class MobileTimelineTagClick(
    private val onTagClick: (String) -> Unit,
    private val tag: String,
) : () -> Unit {

    override fun invoke() {
        onTagClick(tag)
    }
}
