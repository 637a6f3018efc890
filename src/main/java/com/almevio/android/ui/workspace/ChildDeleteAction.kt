/*
 * Marks one child as awaiting delete confirmation by writing its id into shared nullable state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.Todo

private class ChildDeleteAction(
    private val child: Todo,
    private val confirmingChildIdState: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        // Nothing is deleted here; the write only replaces any id already pending.
        confirmingChildIdState.value = child.id
    }
}
