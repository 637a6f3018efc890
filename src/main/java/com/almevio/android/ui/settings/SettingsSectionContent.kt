package com.almevio.android.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.almevio.android.ui.theme.Danger
import com.almevio.android.ui.theme.Primary

// 按钮列表子区域
internal fun settingsSectionContent(
    onNavigateToAccountSwitcher: () -> Unit,
    showLogoutDialog: MutableState<Boolean>,
    showDeleteAccountDialog: MutableState<Boolean>
): @Composable ColumnScope.() -> Unit = {
    // 切换账号入口
    SettingsItem("👤", Primary, "切换账号", "管理多个登录账号", showArrow = true, onClick = onNavigateToAccountSwitcher)
    Divider(modifier = Modifier.padding(horizontal = 16.dp), color = Color.LightGray.copy(alpha = 0.3f))
    SettingsItem("🚪", Danger, "退出登录", titleColor = Danger, onClick = remember(showLogoutDialog) { { showLogoutDialog.value = true } })
    Divider(modifier = Modifier.padding(horizontal = 16.dp), color = Color.LightGray.copy(alpha = 0.3f))
    SettingsItem(
        "⚠️", Danger, "注销账户",
        description = "永久删除账户和所有数据",
        titleColor = Danger,
        onClick = remember(showDeleteAccountDialog) { { showDeleteAccountDialog.value = true } }
    )
}
