/*
 * Builds the account card's rows as a callable composable: nickname, email, an optional join date
 * and the time zone, with hairline dividers between them. The nickname and zone rows get a flag
 * that is true only while `state` is loaded and not busy, plus a remembered action. These actions
 * write into `MutableState` objects owned by the caller, so the nickname text, the editing flag
 * and the zone-list flag outlive this object, which is rebuilt on each recomposition.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class AccountSurfaceContent(
    private val info: MobileAccountInfo,
    private val state: MobilePortalState,
    private val nameState: MutableState<String>,
    private val editingState: MutableState<Boolean>,
    private val scheme: ColorScheme,
    private val zonesState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.fillMaxWidth()) {
            // A blank nickname, including one made only of spaces, shows the "未设置" placeholder.
            // The action is remembered with `nameState`, `info` and `editingState` as keys, so a
            // new `AccountNicknameAction` is built only when one of them changes.
            PortalRow(
                "昵称",
                if (info.nickname.isBlank()) "未设置" else info.nickname,
                state.loaded && !state.busy,
                remember(nameState, info, editingState) { AccountNicknameAction(info, nameState, editingState) },
            )
            Divider(
                Modifier.padding(horizontal = 14.dp),
                0.5.dp,
                scheme.outlineVariant.copy(alpha = 0.45f),
            )
            // Placeholder WeChat addresses are shown as a prompt to bind an email instead.
            PortalRow(
                "邮箱",
                if (info.email.endsWith("@wechat.user", ignoreCase = true)) "绑定常用邮箱" else info.email,
            )
            // The join-date row and the divider above it are emitted together, so a blank `joined`
            // leaves no stray divider.
            if (!info.joined.isBlank()) {
                Divider(
                    Modifier.padding(horizontal = 14.dp),
                    0.5.dp,
                    scheme.outlineVariant.copy(alpha = 0.45f),
                )
                PortalRow(
                    "加入时间",
                    formatJoinDate(info.joined),
                )
            }
            Divider(
                Modifier.padding(horizontal = 14.dp),
                0.5.dp,
                scheme.outlineVariant.copy(alpha = 0.45f),
            )
            // Display name of the account's zone, falling back to the raw zone id.
            val firstOrNull = MobilePortalRules.zones.firstOrNull { it.first == info.timezone }
            // Example: while `state.busy` is true during a save, the flag passed here is false
            // even though `loaded` is true.
            PortalRow(
                "时区",
                firstOrNull?.second ?: info.timezone,
                state.loaded && !state.busy,
                remember(zonesState) { ZoneToggleAction(zonesState) },
            )
        }
    }
}
