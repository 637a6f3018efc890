/*
 * A callback that clears the shared childParent state by setting it to null on each call.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class ClearChildParentAction(
    private val childParent: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        childParent.value = null
    }
}
