/*
 * Wraps a content callback so it never receives more than 5000 characters; for example, 6000
 * characters of input forward only the first 5000.
 */
package com.almevio.android.ui.workspace

private class MobileTimerStartContentLimiter(private val onContent: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        // Content is capped at 5000 characters.
        onContent(it.take(5000))
    }
}
