/*
 * Callback that reloads the plan store's data.
 */
package com.almevio.android.ui.workspace

private class MobilePlanReloadAction(
    private val store: MobilePlanStore,
) : Function0<Unit> {
    override fun invoke() {
        store.load()
    }
}
