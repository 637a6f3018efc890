/*
 * Sets the shared editing flag to true each time it is invoked.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class StartEditing(
    private val editing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editing.value = true
    }
}
