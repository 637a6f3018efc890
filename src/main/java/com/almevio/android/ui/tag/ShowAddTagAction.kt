/*
 * Callback that sets the flag for the add-tag UI to true.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

internal class ShowAddTagAction(
    private val showAddTag: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAddTag.value = true
    }
}
