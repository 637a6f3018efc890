/*
 * When invoked, sets the repeat type to the type given at construction and clears any chosen
 * repeat days, so no old weekly days remain.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class ResetRepeatAction(
    private val type: String,
    private val repeatType: MutableState<String>,
    private val repeatDays: MutableState<List<Int>>,
) : () -> Unit {

    override fun invoke() {
        repeatType.value = type
        repeatDays.value = emptyList()
    }
}
