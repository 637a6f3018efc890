/*
 * Sets the shared sort-order state, then saves it under "descending:" plus the account, using
 * apply(), which writes asynchronously.
 */
package com.almevio.android.ui.workspace

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class DescendingAction(
    private val desc: Boolean,
    private val preferences: SharedPreferences,
    private val account: String,
    private val descending: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        descending.value = desc
        preferences.edit().putBoolean("descending:" + account, desc).apply()
    }
}
