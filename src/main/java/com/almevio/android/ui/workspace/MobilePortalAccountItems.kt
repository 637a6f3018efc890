/*
 * The list builder of the account portal screen (MobileAccountContent in MobilePortalScreens.kt):
 * the account card, the profile rows that open the screen's dialogs, and the links out.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ColorScheme

/**
 * Adds the account screen's items to the lazy list: an error card first when there is an error,
 * then, only if an account is loaded, the header and two cards of rows.
 */
internal fun LazyListScope.accountItems(
    state: MobilePortalState,
    onRetry: () -> Unit,
    colors: ColorScheme,
    onNative: () -> Unit,
    name: String,
    onEdit: () -> Unit,
    onZones: () -> Unit,
    onBinding: () -> Unit,
    onPassword: () -> Unit,
    onSecurity: () -> Unit,
    formatJoinDate: (String) -> String,
) {
    // Null when there is no snapshot yet or the snapshot carries no account; in that case no
    // account rows are added.
    val account = state.snapshot?.account
    // The error card does not depend on the account, so a failed first load shows just this card
    // with its retry.
    state.error?.let { error -> item { MobileErrorCard(error, onRetry) } }
    if (account != null) {
        item { AccountItemContent(colors, onNative, account) }
        item {
            PortalCard {
                // Shows the name the caller passes and falls back to the account's nickname when
                // that name is blank; editing is allowed only once loading has finished and no
                // request is running.
                PortalRow("昵称", name.ifBlank { account.nickname }, state.loaded && !state.busy, onEdit)
                PortalRow("邮箱", account.email)
                PortalRow("时区", account.timezone, state.loaded && !state.busy, onZones)
                PortalRow("注册时间", formatJoinDate(account.joined))
            }
        }
        item {
            PortalCard {
                // Only the password row waits for a finished, idle state; the binding and security
                // rows below are always tappable.
                PortalRow("修改密码", "", state.loaded && !state.busy, onPassword)
                PortalRow("账号绑定", "", true, onBinding)
                PortalRow("账号与安全", "", true, onSecurity)
            }
        }
    }
}
