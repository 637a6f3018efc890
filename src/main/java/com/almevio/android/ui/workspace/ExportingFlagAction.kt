/*
 * A callback that sets the shared exporting state to true; this class never resets it.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

private class ExportingFlagAction(private val exporting: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { exporting.value = true }
}
