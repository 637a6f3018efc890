/*
 * Callback that reloads the plan store's data.
 */
package com.almevio.android.ui.workspace

internal class MobilePlanReloadAction(
    private val store: MobilePlanStore,
) : Function0<Unit> {
    override fun invoke() {
        store.load()
    }
}
