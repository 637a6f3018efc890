/*
 * Click handler that either discards the current draft or clears the plan.
 */
package com.almevio.android.ui.workspace

private class MobilePlanCancelOrClearAction(
    private val state: MobilePlanState,
    private val store: MobilePlanStore,
) : Function0<Unit> {
    override fun invoke() {
        // The draft is checked first, so clear runs only when no draft is pending.
        if (state.draft != null) store.cancelDraft() else store.clear()
    }
}
