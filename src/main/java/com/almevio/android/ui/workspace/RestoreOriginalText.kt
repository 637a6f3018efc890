/*
 * Undoes an edit by copying the saved original back into text.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

class RestoreOriginalText(
    private val original: MutableState<String>,
    private val text: MutableState<String>
) : () -> Unit {
    override operator fun invoke() {
        text.value = original.value
        // Clearing comes after the copy; in the other order text would become empty.
        original.value = ""
    }
}
