/*
 * Wraps finish in a no-argument click handler. The store, session, context, prefs and both the due
 * and done flags are captured when the composable runs.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun mobileFocusFinish(
    store: MobileOpenRecordStore,
    session: MutableState<MobileOpenRecord>,
    context: Context,
    prefs: SharedPreferences,
    due: MutableState<Boolean>,
    done: MutableState<Boolean>,
): () -> Unit = {
                        finish(store, session, context, prefs, due, done)
                    }
