/*
 * Gives a callback that sets the caller's create-dialog flag to true. The action is remembered per
 * state object.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember

@Composable
internal fun rememberShowCreateDialogAction(
    showCreateDialog: MutableState<Boolean>
): () -> Unit {
    return remember(showCreateDialog) {
        ShowCreateDialogAction(showCreateDialog)
    }
}

@Stable
private class ShowCreateDialogAction(
    private val showCreateDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only ever sets true; setting the flag back to false happens outside this action.
        showCreateDialog.value = true
    }
}
