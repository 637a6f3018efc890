/*
 * Shows a resume button that is disabled while the store state reports busy. A click passes the
 * preferences, session, target time, context and due flag to addFive, which does the work.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class ResumeButton(
    private val prefs: SharedPreferences,
    private val session: MutableState<MobileOpenRecord?>,
    private val target: MutableLongState,
    private val context: Context,
    private val due: MutableState<Boolean>,
    private val state: State<MobileOpenRecordState>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { addFive(prefs, session, target, context, due) },
            enabled = !state.value.busy,
        ) { ResumeLabel() }
    }
}
