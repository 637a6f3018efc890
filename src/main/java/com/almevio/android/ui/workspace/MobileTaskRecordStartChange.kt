/*
 * Passes edited start-time text straight into startState; it is checked only on save.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class MobileTaskRecordStartChange(
    private val startState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        startState.value = value
    }
}
