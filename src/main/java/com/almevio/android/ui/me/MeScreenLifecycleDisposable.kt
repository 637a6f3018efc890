/*
 * A DisposableEffect cleanup result that removes the lifecycle observer from its owner's lifecycle
 * when the effect leaves composition or restarts, so the observer stops receiving events.
 */
package com.almevio.android.ui.me

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** onDispose removes the observer. */
internal class MeScreenLifecycleDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() { owner.lifecycle.removeObserver(observer) }
}
