/*
 * Turns a MobilePortalState into the rows of a lazy account screen, and is passed in as the list's
 * content block. Rows go in a fixed order: an error row with retry, a busy indicator, the account
 * header and settings once an account is loaded, then a security card and a footer note that
 * always show. The name, editing, zones and password MutableState holders are handed straight to
 * the settings and form items, so whoever creates them owns that edit state. The callbacks are
 * only passed on to child items and are never called here.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Because this implements Function1<LazyListScope, Unit>, an instance fits where a
 * LazyListScope.() -> Unit block is expected, since the receiver counts as the first parameter.
 */
@Suppress("LongParameterList")
private class MobileAccountListContent(
    private val state: MobilePortalState,
    private val onRetry: () -> Unit,
    private val colors: ColorScheme,
    private val onNative: () -> Unit,
    private val nameState: MutableState<String>,
    private val editingState: MutableState<Boolean>,
    private val zonesState: MutableState<Boolean>,
    private val onBinding: () -> Unit,
    private val passwordState: MutableState<Boolean>,
    private val onSecurity: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Copying error into a local gives a value that smart-casts to non-null inside the item
        // lambda.
        val error = state.error
        if (error != null) {
            lazyColumn.item {
                PortalErrorItem(error, onRetry)
            }
        }
        // The error and busy checks are independent, so both rows can show together, with the
        // error first.
        if (state.busy) {
            lazyColumn.item {
                PortalBusyItem(colors)
            }
        }
        // Account details are only listed once a snapshot with an account is loaded.
        val account = state.snapshot?.account
        if (account != null) {
            lazyColumn.item {
                AccountHeaderItem(colors, onNative, account)
            }
            // Settings gets the whole state plus the three holders, so edits are written back to
            // the caller's MutableState objects.
            lazyColumn.item {
                AccountSettingsItem(colors, account, state, nameState, editingState, zonesState)
            }
        }
        // The security card does not depend on the snapshot, so it is shown even while loading or
        // after an error.
        lazyColumn.item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(
                    "账号安全",
                    modifier = Modifier.padding(start = 4.dp, top = 2.dp),
                    color = colors.onSurfaceVariant,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // An opaque surface with a thin, partly transparent outline marks the security
                // form off as its own card.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = colors.surface.copy(alpha = 1f),
                    border = BorderStroke(0.5.dp, colors.outlineVariant.copy(alpha = 0.55f)),
                ) {
                    AccountFormContent(onBinding, colors, state, passwordState, onSecurity)
                }
            }
        }
        // The footer note is always the last row, after every conditional item.
        lazyColumn.item {
            Text(
                "绑定需要本人验证，不会自动合并两个账号的数据。系统日历与提醒权限保持独立。",
                modifier = Modifier.padding(horizontal = 4.dp),
                color = colors.onSurfaceVariant,
                fontSize = 11.sp,
            )
        }
    }
}
