/*
 * Keeps the estimate as raw text in its state and stores the string without numeric parsing.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class EstimateChangeHandler(
    private val estimateState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        estimateState.value = value
    }
}
