/*
 * Cleanup for a Compose DisposableEffect: it sets the shared active flag to false, then recycles
 * the latest bitmap.
 */
package com.almevio.android.ui.workspace

import android.graphics.Bitmap
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class BitmapDisposeEffect(
    private val active: MutableState<Boolean>,
    private val latestBitmap: State<Bitmap?>
) : DisposableEffectResult {
    override fun dispose() {
        active.value = false
        // A null bitmap is skipped.
        latestBitmap.value?.recycle()
    }
}
