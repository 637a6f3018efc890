/*
 * Wraps a save as a plain () -> Unit click handler; each invoke launches one new saveReport
 * coroutine in the supplied scope.
 */
package com.almevio.android.ui.analytics

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveReportLauncher(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val isSaving: MutableState<Boolean>,
    private val report: String
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch { saveReport(context, isSaving, report) }
    }
}
