/*
 * Callback that shows the to-do selector by setting a shared MutableState flag to true.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class ShowTodoSelectorDialogAction(
    private val showTodoSelectorDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTodoSelectorDialog.value = true
    }
}
