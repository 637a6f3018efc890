/*
 * A no-argument callback that resets the shared error state to null, dropping whatever text it
 * held.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileSupplementClearErrorAction(
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        error.value = null
    }

}
