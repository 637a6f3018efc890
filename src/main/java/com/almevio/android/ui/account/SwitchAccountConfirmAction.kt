/*
 * Carries out a confirmed switch: it clears the pending-switch state, asks AccountManager to
 * switch to the account, then calls onAccountSwitched.
 */
package com.almevio.android.ui.account

import android.content.Context

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.SavedAccount
import com.almevio.android.utils.AccountManager

import kotlin.Unit

internal class SwitchAccountConfirmAction(
    private val context: Context,
    private val account: SavedAccount,
    private val onAccountSwitched: () -> Unit,
    private val confirmSwitchState: MutableState<SavedAccount?>,
) : Function0<Unit> {
    override fun invoke() {
        // The state is cleared before switching, so it is already null if switchToAccount throws.
        confirmSwitchState.value = null
        AccountManager.switchToAccount(context, account)
        onAccountSwitched()
    }
}
