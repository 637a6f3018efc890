/*
 * Closes the editor by setting the shared editor flag to false, hiding it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileQuickManagerEditorClose(
    private val editorState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editorState.value = false
    }
}
