/*
 * Inverts a shared Boolean state on each call, so it can be passed directly as an onClick handler.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileMemberFaqToggle(
    private val openState: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        openState.value = !openState.value
    }
}
