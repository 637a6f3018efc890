/*
 * Clears the shared selected-bytes state to null when the owning effect leaves composition.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class MobileCommunityMediaDisposable(
    private val selectedState: MutableState<ByteArray?>,
) : DisposableEffectResult {
    override fun dispose() {
        selectedState.value = null
    }
}
