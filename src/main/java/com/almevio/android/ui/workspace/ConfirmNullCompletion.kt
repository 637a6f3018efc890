/*
 * A callable that passes null to the store's confirmCompletion.
 */
package com.almevio.android.ui.workspace

private class ConfirmNullCompletion(
    private val store: MobileOpenRecordStore,
) : () -> Unit {
    override fun invoke() {
        store.confirmCompletion(null)
    }
}
