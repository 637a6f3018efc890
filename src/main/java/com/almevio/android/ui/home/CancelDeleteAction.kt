/*
 * Closes the delete confirmation by setting the shared flag that controls whether it shows to
 * false.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState

internal class CancelDeleteAction(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke(): Unit {
        showDeleteConfirm.value = false
    }
}
