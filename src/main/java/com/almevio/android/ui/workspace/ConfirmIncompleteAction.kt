/*
 * Callback that tells the store to confirm completion with false.
 */
package com.almevio.android.ui.workspace

internal class ConfirmIncompleteAction(
    private val store: MobileOpenRecordStore,
) : Function0<Unit> {

    override fun invoke() {
        this.store.confirmCompletion(false)
    }
}
