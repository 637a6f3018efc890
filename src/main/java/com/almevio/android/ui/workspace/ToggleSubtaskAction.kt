/*
 * Toggles a subtask by wrapping it in a new MobileTaskRow that takes the parent row's day, then
 * passing that row to the view model.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

internal class ToggleSubtaskAction(
    private val model: MobileWorkspaceViewModel,
    private val original: MobileTaskRow
) : (Todo) -> Unit {
    override fun invoke(sub: Todo) { model.toggle(MobileTaskRow(sub, original.day)) }
}
