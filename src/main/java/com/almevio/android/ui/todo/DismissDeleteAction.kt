/*
 * Cancels a pending delete by clearing confirmDelete, which closes the dialog without deleting
 * anything.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

private class DismissDeleteAction(private val confirmDelete: MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        confirmDelete.value = false

                                                    }
}
