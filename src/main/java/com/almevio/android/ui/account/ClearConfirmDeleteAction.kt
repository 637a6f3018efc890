/*
 * Callable that dismisses a pending delete confirmation by writing null into the MutableState it
 * was given.
 */
package com.almevio.android.ui.account

import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.SavedAccount

internal class ClearConfirmDeleteAction(
    private val confirmDelete: MutableState<SavedAccount?>
) : () -> Unit {
    override fun invoke() {
        confirmDelete.value = null
    }
}
