/*
 * A no-argument callback that sets the tag dialog flag to true. Nothing here sets it back.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

internal class ShowTagDialogAction(
    private val showTagDialogState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showTagDialogState.value = true
    }
}
