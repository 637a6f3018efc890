/*
 * When Coil reports an image load error, sets the held flag to true; nothing here resets it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

private class MobileImprintHistoryTileImageFailed(
    private val imageFailed: MutableState<Boolean>
) : (AsyncImagePainter.State.Error) -> Unit {
    override fun invoke(it: AsyncImagePainter.State.Error) {
        imageFailed.value = true
    }
}
