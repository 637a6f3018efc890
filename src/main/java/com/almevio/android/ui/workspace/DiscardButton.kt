/*
 * Discards the current session. If there is no session, the click does nothing. Otherwise the
 * store discards the record, and its callback stops the timer service and clears the shared state.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.almevio.android.service.FocusTimerService

private class DiscardButton(
    private val session: MutableState<MobileOpenRecord?>,
    private val store: MobileOpenRecordStore,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val abandon: MutableState<Boolean>,
    private val state: State<MobileOpenRecordState>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                session.value?.let { record -> store.discard(record) {
                    /**
                     * The service is stopped and the session and abandon flag are cleared before
                     * onDismiss, so the caller sees no active session.
                     */
                    FocusTimerService.stop(context)
                    session.value = null
                    abandon.value = false
                    onDismiss()
                } }
            },
            enabled = !state.value.busy,
        ) { DiscardLabel() }
    }
}
