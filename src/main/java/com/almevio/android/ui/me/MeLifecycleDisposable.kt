/*
 * Disposal result that removes the observer from its lifecycle owner when the enclosing effect
 * leaves composition.
 */
package com.almevio.android.ui.me

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class MeLifecycleDisposable(
    private val meLifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        meLifecycleOwner.lifecycle.removeObserver(observer)
    }
}
