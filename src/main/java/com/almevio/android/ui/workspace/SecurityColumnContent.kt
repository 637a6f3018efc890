/*
 * Builds the security section: WeChat binding, password change, and account security and deletion
 * rows, with dividers between them. The binding and security rows pass the caller's callbacks
 * straight through. The password row gets a remembered `ShowPasswordAction`, together with a flag
 * that is true only while `state` is loaded and not busy. The action only sets `passwordState` to
 * true, so resetting that flag is left to the code that observes it.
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

class SecurityColumnContent(
    private val onBinding: () -> Unit,
    private val colors: ColorScheme,
    private val state: MobilePortalState,
    private val passwordState: MutableState<Boolean>,
    private val onSecurity: () -> Unit,
) {

    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.fillMaxWidth()) {
            PortalRow(
                "绑定微信",
                "绑定 / 查看",
                onClick = onBinding,
            )
            Divider(
                Modifier.padding(horizontal = 14.dp),
                0.5.dp,
                colors.outlineVariant.copy(alpha = 0.45f),
            )
            // An empty string is passed as this row's value, unlike the other two rows.
            PortalRow(
                "修改密码",
                "",
                state.loaded && !state.busy,
                remember(passwordState) { ShowPasswordAction(passwordState) },
            )
            Divider(
                Modifier.padding(horizontal = 14.dp),
                0.5.dp,
                colors.outlineVariant.copy(alpha = 0.45f),
            )
            PortalRow(
                "账号安全与注销",
                "设备与注销管理",
                onClick = onSecurity,
            )
        }
    }
}
