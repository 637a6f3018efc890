/*
 * Ignores replace requests and never calls onDone, so callers waiting on completion never proceed.
 */
package com.almevio.android.ui.workspace

// No-op default replace callback; the completion action is never called.
private object MobileImprintContentIgnoreReplace : (String, String, () -> Unit) -> Unit {
    override fun invoke(text: String, source: String, onDone: () -> Unit) = Unit
}
