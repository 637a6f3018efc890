/*
 * Click handler that sets board mode to a fixed value and stores it per account.
 */
package com.almevio.android.ui.workspace

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class MobileImprintBoardToggleAction(
    private val isBoard: Boolean,
    private val preferences: SharedPreferences,
    private val account: String,
    private val board: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        board.value = isBoard
        // apply() saves in the background; the UI already shows the new value from the line above.
        preferences.edit().putBoolean("board:$account", isBoard).apply()
    }
}
