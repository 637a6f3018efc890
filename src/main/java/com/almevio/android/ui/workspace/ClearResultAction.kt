/*
 * Resets result to null, leaving the prompt and clearing states untouched.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearResultAction(private val result: MutableState<Boolean?>) : () -> Unit {
    override fun invoke() {
        result.value = null
    }
}
