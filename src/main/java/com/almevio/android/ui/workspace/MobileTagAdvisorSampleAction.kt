/*
 * Click handler that copies a fixed sample question into the shared ask input state, replacing
 * whatever was typed.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTagAdvisorSampleAction(
    private val sample: String,
    private val askInput: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        askInput.value = sample
    }
}
