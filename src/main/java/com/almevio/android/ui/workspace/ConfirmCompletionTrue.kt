/*
 * Wraps the store's completion confirmation as a no-argument callback that passes true.
 */
package com.almevio.android.ui.workspace

internal class ConfirmCompletionTrue(private val store: MobileOpenRecordStore) : () -> Unit {
    override fun invoke() {
        store.confirmCompletion(true)
    }
}
