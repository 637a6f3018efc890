/*
 * Adapts pickDate to a no-argument callable. It captures the context and the span-end, date and
 * span-mode states, then hands all four to pickDate on every call.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.runtime.MutableState

internal class PickDateAction(
    private val context: Context,
    private val spanEndState: MutableState<String>,
    private val dateState: MutableState<String>,
    private val isSpanModeState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The trailing flag of pickDate keeps its default value
        pickDate(context, spanEndState, dateState, isSpanModeState)
    }
}
