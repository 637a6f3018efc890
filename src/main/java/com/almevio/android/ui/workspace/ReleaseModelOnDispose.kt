/*
 * Compose disposable-effect result that calls release on the workspace view model when the effect
 * is disposed.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.DisposableEffectResult

internal class ReleaseModelOnDispose(
    private val model: MobileWorkspaceViewModel
) : DisposableEffectResult {
    override fun dispose() {
        model.release()
    }
}
