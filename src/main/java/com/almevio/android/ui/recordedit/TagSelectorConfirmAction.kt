/*
 * Passes the dialog's current selection, read at click time, to the confirm callback.
 */
package com.almevio.android.ui.recordedit

import androidx.compose.runtime.MutableState

/** TagSelectorDialog 确认按钮 onClick */
internal class TagSelectorConfirmAction(private val onConfirm: (List<String>) -> Unit, private val selectedTags: MutableState<List<String>>) {
    operator fun invoke() = onConfirm(selectedTags.value)
}
