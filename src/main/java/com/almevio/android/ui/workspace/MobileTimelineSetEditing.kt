/*
 * Callback that marks the record with the given id as being edited by storing it in the editing
 * state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTimelineSetEditing(private val editing: MutableState<Int?>) : (Int) -> Unit {
    override fun invoke(id: Int) {
        editing.value = id
    }
}
