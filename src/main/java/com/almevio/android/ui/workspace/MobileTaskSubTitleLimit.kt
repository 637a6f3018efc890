/*
 * Caps the subtask title input at 500 characters by truncating it before storing it in shared
 * state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileTaskSubTitleLimit(
    private val newSubDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        newSubDelegate.value = text.take(500)
    }
}
