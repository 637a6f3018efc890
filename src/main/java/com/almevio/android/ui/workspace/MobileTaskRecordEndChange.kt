/*
 * Passes edited end-time text straight into endState; it is checked only on save.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTaskRecordEndChange(
    private val endState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        endState.value = value
    }
}
