/*
 * Confirm handler that passes the current value of tempSelectedTags to onTagsSelected each time it
 * is invoked.
 */
package com.almevio.android.ui.home.components

import androidx.compose.runtime.MutableState

internal class ConfirmTagSelectionAction(
    private val onTagsSelected: (Set<String>) -> Unit,
    private val tempSelectedTags: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        onTagsSelected(tempSelectedTags.value)
    }
}
