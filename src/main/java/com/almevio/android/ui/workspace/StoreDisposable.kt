/*
 * Effect result that closes the plan store when the effect is disposed.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.DisposableEffectResult

private class StoreDisposable(private val store: MobilePlanStore) : DisposableEffectResult {
    override fun dispose() {
        store.close()
    }
}
