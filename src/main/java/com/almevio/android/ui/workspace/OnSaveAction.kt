/*
 * A callback that passes the value the name state holds at click time, not at construction, to
 * onSave.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class OnSaveAction(
    private val onSave: (String) -> Unit,
    private val name: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSave(name.value)
    }
}
