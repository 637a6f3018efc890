/*
 * Builds a callback that sets priority and importance together; a null argument stores null in
 * that state.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal fun priorityChangeHandler(
    priority: MutableState<Int?>,
    isImportant: MutableState<Boolean?>,
): (Int?, Boolean?) -> Unit = { newPriority, newIsImportant ->
    priority.value = newPriority
    isImportant.value = newIsImportant
}
