/*
 * Returned from a DisposableEffect, it removes the given observer from the owner's lifecycle when
 * the effect leaves composition or its keys change.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class RemoveObserverOnDispose(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
