/*
 * A callback that clears the record held in editing before it calls onSaved, so onSaved runs after
 * that state is already null.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearEditingAndNotify(
    private val onSaved: () -> Unit,
    private val editing: MutableState<MobileOpenRecord?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = null
        onSaved()
    }
}
