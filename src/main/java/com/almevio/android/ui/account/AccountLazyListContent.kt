/*
 * Builds the account switcher list in a fixed order: a current-account header, then the current
 * account if there is one. Next come a switch-to section listing the other saved accounts, an
 * add-account item and a footer. Saved accounts are read from state each time this runs.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.SavedAccount

import kotlin.Unit

internal class AccountLazyListContent(
    private val currentAccount: SavedAccount?,
    private val savedAccountsState: MutableState<List<SavedAccount>>,
    private val currentEmail: String,
    private val confirmSwitchState: MutableState<SavedAccount?>,
    private val confirmDeleteState: MutableState<SavedAccount?>,
    private val onAddAccount: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(content = CurrentAccountSectionHeader)

        // With a null current account, only the header is emitted, with no row under it.
        currentAccount?.let { account ->
            lazyColumn.item { AccountItemContent(account)(this) }
        }

        // The current account is shown separately, so it is left out of the switchable list.
        val otherAccounts = savedAccountsState.value.filterNot { it.email == currentEmail }

        // When only the current account is saved, the switch-to header is skipped so it does not
        // stand alone.
        if (otherAccounts.isNotEmpty()) {
            lazyColumn.item(content = SwitchToSectionHeader)

            // Keys are emails, so the other accounts must have distinct emails. Every row shares a
            // null content type.
            lazyColumn.items(
                count = otherAccounts.size,
                key = ItemKeyFunction(AccountEmailSelector, otherAccounts),
                contentType = ItemContentTypeFunction(NullContentType, otherAccounts),
            ) { index ->
                AccountItemsContent(otherAccounts, confirmSwitchState, confirmDeleteState)(this, index)
            }
        }

        lazyColumn.item { AddAccountItemContent(onAddAccount)(this) }

        lazyColumn.item { AccountSwitcherFooter() }
    }
}
