/*
 * Handles a quick-button tap on the home screen. It records the button through the view model for
 * the selected date, then shows a toast naming the button and hides it again after a delay. The
 * toast text and visibility live in Compose state owned by the caller, and the hide timer runs in
 * the caller's coroutine scope.
 */
package com.almevio.android.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.data.model.QuickButton
import com.almevio.android.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CreateQuickRecordAction(
    private val viewModel: HomeViewModel,
    private val scope: CoroutineScope,
    private val selectedDate: State<String>,
    private val quickRecordToastMessage: MutableState<String>,
    private val showQuickRecordToast: MutableState<Boolean>
) : (QuickButton) -> Unit {

    /**
     * The pending hide timer, kept so that a later tap can cancel it. It is null until the first
     * tap.
     */
    private var hideToastJob: Job? = null

    override fun invoke(button: QuickButton) {
        // The selected date is looked up from the stored State on each tap, not captured when the
        // action is built.
        viewModel.createQuickRecord(button, readSelectedDate(selectedDate))
        writeQuickRecordToastMessage(quickRecordToastMessage, "已记录：${button.name}")
        writeShowQuickRecordToast(showQuickRecordToast, true)
        // Hide the toast again after two seconds
        hideToastJob?.cancel()
        hideToastJob = scope.launch {
            // A new tap cancels the previous timer, so the toast stays two seconds after the
            // last tap.
            delay(2000)
            writeShowQuickRecordToast(showQuickRecordToast, false)
        }
    }
}
