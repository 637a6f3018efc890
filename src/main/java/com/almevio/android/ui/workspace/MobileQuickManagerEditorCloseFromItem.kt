/*
 * Has the same effect as the other close action: it sets the shared editor flag to false.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileQuickManagerEditorCloseFromItem(
    private val editorState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editorState.value = false
    }
}
