/*
 * Sets the shared native flag to false; calling it again changes nothing further.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestNativeClose(
    private val nativeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        nativeState.value = false
    }
}
