/*
 * Writes true into the shared expanded state each time it is invoked.
 */
package com.almevio.android.ui.analytics

import androidx.compose.runtime.MutableState

internal class OpenPeriodMenuAction(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        expanded.value = true
    }
}
