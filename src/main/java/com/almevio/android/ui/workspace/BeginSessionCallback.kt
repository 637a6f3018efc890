/*
 * Starts the timing target for a freshly opened record. It reads the store's current open record,
 * computes an end time from the chosen minutes, saves that time under a key tied to the record's
 * fingerprint, and then hands everything to loadSession.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class BeginSessionCallback(
    private val store: MobileOpenRecordStore,
    private val prefs: SharedPreferences,
    private val minutes: MutableIntState,
    private val target: MutableLongState,
    private val session: MutableState<MobileOpenRecord>,
    private val dueKey: MutableLongState,
    private val context: Context,
) : Function0<Unit> {

    override fun invoke() {
        // When there is no open record, the callback does nothing at all: the target, prefs and
        // session stay unchanged.
        val open: MobileOpenRecord? = this.store.state.value.open
        if (open != null) {
            val targetTime: Long
            // A target of 0 means the session has no end time
            if (this.minutes.intValue == 0) {
                targetTime = 0L
            } else {
                val start: Long? = open.start
                // Without a recorded start, the current clock time is used as the starting point.
                val startTime: Long = if (start != null) {
                    start
                } else {
                    System.currentTimeMillis()
                }
                // For example, 45 minutes from a start of 1,000,000 ms gives 1,000,000 + 45 ×
                // 60,000 = 3,700,000 ms; the Long multiply keeps large values from overflowing
                // Int.
                targetTime = startTime + this.minutes.intValue.toLong() * 60000L
            }
            // The target is written to state before it is persisted and passed on, so loadSession
            // sees the new value.
            this.target.longValue = targetTime
            // apply() writes asynchronously, and each fingerprint keeps its own saved target.
            this.prefs.edit()
                .putLong("target:" + open.fingerprint, this.target.longValue)
                .apply()
            loadSession(this.prefs, this.session, this.target, this.dueKey, this.context, open)
        }
    }
}
