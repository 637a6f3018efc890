/*
 * Wraps the store's load call as a no-argument callback object.
 */
package com.almevio.android.ui.workspace

/** Reloads the plan store. */
private class MobilePlanLoadAction(private val store: MobilePlanStore) : () -> Unit {
    override fun invoke() {
        store.load()
    }
}
