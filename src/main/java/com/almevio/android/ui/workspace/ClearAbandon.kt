/*
 * A callable that closes the abandon prompt by setting its flag to false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ClearAbandon(
    private val abandon: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        abandon.value = false
    }
}
