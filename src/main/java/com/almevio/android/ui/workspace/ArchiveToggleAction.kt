/*
 * Click handler that asks the model to change the named tag's archive status and then closes the
 * action menu.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class ArchiveToggleAction(
    private val model: MobileLibraryViewModel,
    private val name: String,
    private val state: State<MobileLibraryState>,
    private val action: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The second argument is true when the name is already in the archived list, read from the
        // state at click time; a missing snapshot counts as not archived.
        model.archive(
            name,
            state.value.snapshot?.account?.archived.orEmpty().contains(name),
        )
        action.value = null
    }
}
