/*
 * Renders the current account as one row, with isCurrent true and no switch or delete handlers.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.almevio.android.data.model.SavedAccount

internal class AccountItemContent(private val account: SavedAccount) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AccountRow(account = account, isCurrent = true)
    }
}
