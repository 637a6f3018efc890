/*
 * No-argument callback that forwards its store, nullable session state, context, prefs, and the
 * due and done flags to the finish function, so that finishing can be used as a click handler.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class FinishAction(
    private val store: MobileOpenRecordStore,
    private val session: MutableState<MobileOpenRecord?>,
    private val context: Context,
    private val prefs: SharedPreferences,
    private val due: MutableState<Boolean>,
    private val done: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        finish(
            this.store,
            this.session,
            this.context,
            this.prefs,
            this.due,
            this.done,
        )
    }
}
