/*
 * Click handler that marks its account as pending switch in confirmSwitchState. The switch itself
 * is done by SwitchAccountConfirmAction.
 */
package com.almevio.android.ui.account

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.SavedAccount

import kotlin.Unit

internal class SwitchAccountClick(
    private val account: SavedAccount,
    private val confirmSwitchState: MutableState<SavedAccount?>,
) : Function0<Unit> {
    override fun invoke() {
        confirmSwitchState.value = account
    }
}
