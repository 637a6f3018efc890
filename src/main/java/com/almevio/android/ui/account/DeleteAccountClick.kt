/*
 * Click handler that marks its account as pending deletion in confirmDeleteState; it removes
 * nothing itself.
 */
package com.almevio.android.ui.account

import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.SavedAccount

import kotlin.Unit

internal class DeleteAccountClick(
    private val account: SavedAccount,
    private val confirmDeleteState: MutableState<SavedAccount?>,
) : Function0<Unit> {
    override fun invoke() {
        confirmDeleteState.value = account
    }
}
