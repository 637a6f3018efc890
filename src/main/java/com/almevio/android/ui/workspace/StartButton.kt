/*
 * Starts a focus session from a button. A click asks the store to start, and the store answers
 * through StartButtonActions with either a record to track or a cancel message. On track,
 * StartedSession launches the timer service, saves the record id in preferences and publishes the
 * record to the shared session state. It then resets the due and done flags and passes the record
 * to the store with deadline, done and error callbacks. Every class holds the same MutableState
 * objects, so changes made in these callbacks reach the composables that read them.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.edit
import com.almevio.android.service.FocusTimerService

private class StartButton(
    private val store: MobileOpenRecordStore,
    private val session: MutableState<MobileOpenRecord?>,
    private val context: Context,
    private val prefs: SharedPreferences,
    private val due: MutableState<Boolean>,
    private val done: MutableState<Boolean>,
    private val state: State<MobileOpenRecordState>,
) {
    @Composable
    operator fun invoke() {
        // Reading state.value here makes the button recompose with the store state, so it is
        // disabled whenever the state reports busy.
        TextButton(
            onClick = StartButtonClick(store, session, context, prefs, due, done),
            enabled = !state.value.busy,
        ) { StartLabel() }
    }
}

private class StartButtonClick(
    private val store: MobileOpenRecordStore,
    private val session: MutableState<MobileOpenRecord?>,
    private val context: Context,
    private val prefs: SharedPreferences,
    private val due: MutableState<Boolean>,
    private val done: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        store.start(StartButtonActions(store, session, context, prefs, due, done))
    }
}

private class StartButtonActions(
    private val store: MobileOpenRecordStore,
    private val session: MutableState<MobileOpenRecord?>,
    private val context: Context,
    private val prefs: SharedPreferences,
    private val due: MutableState<Boolean>,
    private val done: MutableState<Boolean>,
) : MobileTimerStart.Actions {
    /**
     * Receives the record the store started. The cancel path below only clears the due flag.
     */
    override fun track(record: MobileOpenRecord) {
        StartedSession(store, session, context, prefs, due, done)(record)
    }

    override fun cancel(message: String) {
        StartCancelled(due)(message)
    }
}

private class StartedSession(
    private val store: MobileOpenRecordStore,
    private val session: MutableState<MobileOpenRecord?>,
    private val context: Context,
    private val prefs: SharedPreferences,
    private val due: MutableState<Boolean>,
    private val done: MutableState<Boolean>,
) : (MobileOpenRecord) -> Unit {
    override fun invoke(record: MobileOpenRecord) {
        FocusTimerService.start(context, ActiveFocusSessions.timerTitle(record), record.id)
        // commit = true writes the id synchronously, so it is stored before the session is
        // published and tracked.
        prefs.edit(commit = true) { putString(ActiveFocusSessions.key, record.id) }
        session.value = record
        // Both flags are reset before tracking, so a new session does not keep the due or done
        // flag from the previous one.
        due.value = false
        done.value = false
        store.track(record, DeadlineAction(due), DoneAction(session, done), ErrorAction(session, context))
    }
}

private class StartCancelled(
    private val due: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(message: String) {
        due.value = false
    }
}

private class DeadlineAction(
    private val due: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Passed to store.track as the deadline callback, so calling it marks the tracked session
        // as due.
        due.value = true
    }
}
