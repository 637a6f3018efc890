/*
 * Clears the pending delete confirmation without calling any delete callback, so the child stays.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTodoCardCancelDelete(
    private val confirmingChildId: MutableState<Int?>
) : (() -> Unit) {
    override fun invoke() {
        confirmingChildId.value = null
    }
}
