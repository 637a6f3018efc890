/*
 * Zero-argument callback that writes its captured bytes into the shared selection state when
 * invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileCommunityMediaSelect(
    private val bytes: ByteArray,
    private val selectedState: MutableState<ByteArray?>,
) : () -> Unit {
    override fun invoke() {
        selectedState.value = bytes
    }
}
