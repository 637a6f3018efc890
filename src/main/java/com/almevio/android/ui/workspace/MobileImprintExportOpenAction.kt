/*
 * Click handler that only ever sets the shared export flag to true.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class MobileImprintExportOpenAction(private val exportOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { exportOpen.value = true }
}
