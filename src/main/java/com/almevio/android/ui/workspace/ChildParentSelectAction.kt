/*
 * Click handler that stores the given name as the chosen child-parent tag and closes the action
 * menu by clearing action.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ChildParentSelectAction(
    private val name: String,
    private val childParent: MutableState<String?>,
    private val action: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        childParent.value = name
        action.value = null
    }
}
