/*
 * Same effect as the close action: writes false into the shared native flag.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileGuestNativeCancel(
    private val nativeState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        nativeState.value = false
    }
}
