/*
 * Adapts a (from, to) callback into writes on the dialog's range state holders.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableLongState

@Suppress("FunctionName", "FunctionNaming", "FunctionParameterNaming", "TooManyFunctions", "ViewModelForwarding")
private class MobileSupplementDialogRangeSetter(
    private val fromState: MutableLongState,
    private val toState: MutableLongState
) : (Long, Long) -> Unit {
    override fun invoke(from: Long, to: Long) {
        // from is written before to, and nothing here checks that from does not exceed to.
        setFrom(fromState,from)
        setTo(toState,to)
    }
}
