/*
 * Replaces the stored day list with the new list as given, keeping its order and any duplicates.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class DaysChangeHandler(
    private val daysState: MutableState<List<Int>>
) : (List<Int>) -> Unit {
    override fun invoke(value: List<Int>) {
        daysState.value = value
    }
}
