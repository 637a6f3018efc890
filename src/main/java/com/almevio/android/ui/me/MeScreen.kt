/*
 * The 我的 tab: MeScreen refreshes MeViewModel on entry and on resume and hands its state to
 * MeContent, the list that MeContentListBuilder assembles, with the logout confirm and the binding
 * dialog.
 */
package com.almevio.android.ui.me

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileBindingDialog

@Composable
fun MeContent(
    state: MeState,
    onNavigate: (Screen) -> Unit,
    onRefresh: () -> Unit,
    onLogout: () -> Unit,
    communityUnread: Int,
    unreadCount: Int,
) {
    val colors = MaterialTheme.colorScheme
    val membership = state.membership
    val isPaid = membership?.isActive == true && membership.planType != "free"
    val joinDays = MobileOverview.timestamp(state.user?.createdAt)?.let { ((System.currentTimeMillis() - it) / 86_400_000L).toInt() + 1 }
    val lifetimeCode = remember { mutableStateOf("") }
    val expandAllTags = remember { mutableStateOf(false) }
    val copiedWeb = remember { mutableStateOf(false) }
    val binding = remember { mutableStateOf(false) }
    val confirmLogout = remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    LazyColumn(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        content = MeContentListBuilder(
            membership, state, onNavigate, colors, joinDays, isPaid, lifetimeCode, onRefresh, expandAllTags,
            state.user?.tagColors.orEmpty(), copiedWeb, clipboard, binding, communityUnread, unreadCount, confirmLogout,
        ),
    )
    if (confirmLogout.value) {
        AlertDialog(
            onDismissRequest = MeContentDismissLogoutAction(confirmLogout),
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？") },
            confirmButton = { TextButton(onClick = MeContentLogoutConfirmAction(onLogout, confirmLogout)) { Text("退出", color = colors.error) } },
            dismissButton = { TextButton(onClick = MeContentDismissLogoutAction(confirmLogout)) { Text("取消") } },
        )
    }
    if (binding.value) {
        val uriHandler = LocalUriHandler.current
        MobileBindingDialog(
            onDismiss = { binding.value = false },
            onOpen = { binding.value = false; uriHandler.openUri("https://portal.example/settings") },
        )
    }
}

