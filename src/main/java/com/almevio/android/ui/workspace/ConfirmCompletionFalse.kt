/*
 * Wraps the store's completion confirmation as a no-argument callback that passes false.
 */
package com.almevio.android.ui.workspace

internal class ConfirmCompletionFalse(private val store: MobileOpenRecordStore) : () -> Unit {
    override fun invoke() {
        store.confirmCompletion(false)
    }
}
