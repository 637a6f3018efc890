/*
 * Sets the shared native flag to true, the counterpart of the close and cancel actions.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestNativeShow(
    private val nativeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        nativeState.value = true
    }
}
