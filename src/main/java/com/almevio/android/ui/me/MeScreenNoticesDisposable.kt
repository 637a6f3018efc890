/*
 * A DisposableEffect cleanup result that calls invalidate on the NotificationViewModel when the
 * effect leaves composition or restarts for new keys.
 */
package com.almevio.android.ui.me

import androidx.compose.runtime.DisposableEffectResult

import com.almevio.android.viewmodel.NotificationViewModel

/** onDispose body: invalidates the notifications. */
internal class MeScreenNoticesDisposable(
    private val notices: NotificationViewModel,
) : DisposableEffectResult {
    override fun dispose() { notices.invalidate() }
}
