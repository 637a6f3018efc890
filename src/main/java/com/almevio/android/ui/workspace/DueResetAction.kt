/*
 * Callback that clears the shared due flag by setting it to false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DueResetAction(
    private val due: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        this.due.value = false
    }
}
