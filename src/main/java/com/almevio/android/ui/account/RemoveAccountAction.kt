/*
 * Callable that removes one saved account through AccountManager, then reloads the saved list and
 * clears the delete confirmation, in that order.
 */
package com.almevio.android.ui.account

import android.content.Context
import androidx.compose.runtime.MutableState
import com.almevio.android.data.model.SavedAccount
import com.almevio.android.utils.AccountManager

internal class RemoveAccountAction(
    private val context: Context,
    private val account: SavedAccount,
    private val savedAccounts: MutableState<List<SavedAccount>>,
    private val confirmDelete: MutableState<SavedAccount?>
) : () -> Unit {
    override fun invoke() {
        AccountManager.removeAccount(context, account.email)
        // Re-reads the list after removal rather than filtering it locally, so the state matches
        // what AccountManager now returns.
        savedAccounts.value = AccountManager.getSavedAccounts(context)
        confirmDelete.value = null
    }
}
