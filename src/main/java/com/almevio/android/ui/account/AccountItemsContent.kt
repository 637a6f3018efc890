/*
 * Renders one non-current account row by index. Its switch and delete clicks only store the
 * account in the matching confirmation state and do not act on the account directly.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.almevio.android.data.model.SavedAccount

internal class AccountItemsContent(
    private val items: List<SavedAccount>,
    private val confirmSwitchState: MutableState<SavedAccount?>,
    private val confirmDeleteState: MutableState<SavedAccount?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index stays below items.size because the caller passes that size as the item count.
        val account = items[index]
        AccountRow(
            account = account,
            isCurrent = false,
            onSwitch = SwitchAccountClick(account, confirmSwitchState),
            onDelete = DeleteAccountClick(account, confirmDeleteState),
        )
    }
}
