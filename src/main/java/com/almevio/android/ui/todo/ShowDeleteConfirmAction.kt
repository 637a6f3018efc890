/*
 * Sets the shared confirmDelete flag to true on every invoke and never sets it back.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmAction(
    private val confirmDelete: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        confirmDelete.value = true
    }
}
