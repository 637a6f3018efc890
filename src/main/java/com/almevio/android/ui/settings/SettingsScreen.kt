/*
 * The native settings screen (route native_settings): MobileNativeSettingsContent as the body, its
 * row keys turned into the caller's navigation, the privacy page, and the logout and delete-account
 * confirms.
 */
package com.almevio.android.ui.settings

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import com.almevio.android.viewmodel.SettingsViewModel

/**
 * The screen draws MobileNativeSettingsContent and turns each row key it reports into one of these
 * callbacks. Logout and account deletion first raise a confirm dialog kept in local state.
 */
@Composable
fun SettingsScreen(
    settingsViewModel: SettingsViewModel,
    onLogout: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToNotifications: () -> Unit,
    onNavigateToFeedback: () -> Unit,
    onNavigateToCollaboration: () -> Unit,
    onNavigateToBackup: () -> Unit,
    onNavigateToVip: () -> Unit,
    onNavigateToTagManagement: () -> Unit,
    onNavigateToBubbleSettings: () -> Unit,
    onNavigateToCalendarSync: () -> Unit,
    onNavigateBack: () -> Unit = {},
    onNavigateToAccountSwitcher: () -> Unit = {},
    onNavigateToHelp: () -> Unit = {},
    onNavigateToAbout: () -> Unit = {},
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // collectAsState recomposes the screen each time the view model's user flow emits. Name and
    // membership therefore follow the result of refreshUserInfo.
    val user by settingsViewModel.user.collectAsState()
    // Rereads the saved user on each entry, as the header does, so a name saved under 个人资料 shows here.
    LaunchedEffect(Unit) { settingsViewModel.refreshUserInfo() }
    // These flags are kept as MutableState holders, not delegated properties, because the action
    // classes in the key mapping receive the holder and set it.
    val showLogoutDialog = remember { mutableStateOf(false) }
    val showDeleteAccountDialog = remember { mutableStateOf(false) }
    // The version is read once per entry into composition. runCatching turns a failed package
    // lookup into null, and a null versionName also becomes an empty string.
    val version = remember { runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty() }
    // Name and membership are empty strings while user is null. The when below has no else branch,
    // so a key it does not list does nothing.
    MobileNativeSettingsContent(
        name = user?.getDisplayName().orEmpty(),
        membership = user?.getVIPPlanName().orEmpty(),
        version = version,
        onBack = onNavigateBack,
        onAction = { key ->
            when (key) {
                "profile" -> onNavigateToProfile()
                "member" -> onNavigateToVip()
                "accounts" -> onNavigateToAccountSwitcher()
                "notifications" -> onNavigateToNotifications()
                "calendar" -> onNavigateToCalendarSync()
                "tags" -> onNavigateToTagManagement()
                "help" -> onNavigateToHelp()
                "privacy" -> OpenPrivacyPolicyAction(uriHandler)()
                "about" -> onNavigateToAbout()
                "logout" -> ShowLogoutDialogAction(showLogoutDialog)()
                "delete" -> ShowDeleteAccountDialogAction(showDeleteAccountDialog)()
            }
        },
    )
    // Confirm hides the dialog before LogoutAction runs, so the dialog is already gone whatever
    // onLogout does next.
    if (showLogoutDialog.value) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog.value = false },
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？") },
            confirmButton = { TextButton(onClick = { showLogoutDialog.value = false; LogoutAction(onLogout)() }) { Text("退出") } },
            dismissButton = { TextButton(onClick = { showLogoutDialog.value = false }) { Text("取消") } },
        )
    }
    // Confirm closes the dialog as soon as deleteAccount is called, without waiting for it. The
    // outcome goes to LogoutAction(onLogout) on success and to LogoutErrorLogger on error, so this
    // screen shows no result itself.
    if (showDeleteAccountDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteAccountDialog.value = false },
            title = { Text("注销账户") },
            text = { Text("注销后账户和所有数据将被永久删除，且无法恢复。确定继续吗？") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteAccountDialog.value = false
                    settingsViewModel.deleteAccount(onSuccess = LogoutAction(onLogout), onError = LogoutErrorLogger)
                }) { Text("永久注销", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { showDeleteAccountDialog.value = false }) { Text("取消") } },
        )
    }
}
