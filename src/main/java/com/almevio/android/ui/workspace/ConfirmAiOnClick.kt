/*
 * Click callback object that, when invoked, sets the shared confirmAI flag to true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function0

internal class ConfirmAiOnClick(
    private val confirmAI: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        confirmAI.value = true
    }
}
