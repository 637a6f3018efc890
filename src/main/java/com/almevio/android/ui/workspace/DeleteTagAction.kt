/*
 * Click handler that asks the model to delete the named tag, passing a DeleteResetAction that
 * clears deleting to null when invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class DeleteTagAction(
    private val model: MobileLibraryViewModel,
    private val name: String,
    private val deleting: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        model.deleteTag(name, DeleteResetAction(deleting))
    }
}
