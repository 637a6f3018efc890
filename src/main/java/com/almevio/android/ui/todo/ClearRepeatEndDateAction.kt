/*
 * Stores an empty string, which the end-date display treats as having no end date.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class ClearRepeatEndDateAction(
    private val repeatEndDate: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        repeatEndDate.value = ""
    }
}
