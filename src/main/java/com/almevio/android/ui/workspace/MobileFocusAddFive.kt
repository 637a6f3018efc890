/*
 * Wraps addFive in a no-argument click handler. The handler captures the preferences, session
 * record, target time state, context and due flag that addFive needs.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

@Composable
private fun mobileFocusAddFive(
    prefs: SharedPreferences,
    session: MutableState<MobileOpenRecord>,
    target: MutableLongState,
    context: Context,
    due: MutableState<Boolean>,
): () -> Unit = {
            addFive(prefs, session, target, context, due)
        }
