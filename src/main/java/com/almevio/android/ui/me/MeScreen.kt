/*
 * The 我的 tab: MeScreen refreshes MeViewModel on entry and on resume and hands its state to
 * MeContent, the list that MeContentListBuilder assembles, with the logout confirm and the binding
 * dialog; the 交流中心 row's unread count comes from MobileCommunityViewModel.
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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.viewmodel.NotificationViewModel
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.almevio.android.ui.navigation.Screen
import com.almevio.android.ui.workspace.MobileBindingDialog
import com.almevio.android.ui.workspace.MobileCommunityViewModel
import com.almevio.android.utils.TokenManager

/**
 * [onNavigateToMemoDetail] receives the route of the screen a row or card opens.
 */
@Composable
fun MeScreen(viewModel: MeViewModel, onNavigateToMemoDetail: (String) -> Unit, onLogout: () -> Unit) {
    val context = LocalContext.current
    val state by viewModel.state.collectAsState()
    val owner = LocalLifecycleOwner.current
    // Opening the tab and every resume refresh the numbers.
    DisposableEffect(owner) {
        // Each ON_RESUME calls refresh. A lifecycle replays its catch-up events to an observer
        // added while it is already resumed, so registering here also triggers the first refresh
        // on entry without a separate call.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) viewModel.refresh() }
        owner.lifecycle.addObserver(observer)
        // MeScreenLifecycleDisposable is given the same owner and observer and supplies this
        // effect's result. A new owner restarts the effect and registers a fresh observer.
        MeScreenLifecycleDisposable(owner, observer)
    }
    val notices: NotificationViewModel = viewModel(factory = NotificationViewModel.factory(context))
    val unreadCount by notices.unreadCount.collectAsState()
    DisposableEffect(notices) {
        // Notices reload each time this effect starts: on first composition, and whenever a
        // different notices instance arrives. MeScreenNoticesDisposable supplies the matching
        // disposal.
        notices.loadNotifications()
        MeScreenNoticesDisposable(notices)
    }
    // The 交流中心 row shows the unread community messages, counted again on each entry; one model
    // per account, as a switched account keeps this entry's models.
    val community: MobileCommunityViewModel = viewModel(key = "me-community:" + TokenManager(context).getToken())
    val communityState by community.state.collectAsState()
    // Keyed on the model, so counts are requested once per instance. A new account key yields a
    // new instance and a new request.
    LaunchedEffect(community) { community.counts() }
    MeContent(
        state = state,
        onNavigate = { screen -> onNavigateToMemoDetail(screen.route) },
        onRefresh = viewModel::refresh,
        onLogout = onLogout,
        communityUnread = communityState.unread,
        unreadCount = unreadCount,
    )
}

/**
 * Holds no data of its own beyond the UI flags it remembers. MeContentListBuilder builds the list
 * and receives those flags, so it can set confirmLogout or binding to open the dialogs drawn after
 * the list.
 */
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
    // Paid means an active membership whose planType is anything but "free". A null membership is
    // never paid.
    val isPaid = membership?.isActive == true && membership.planType != "free"
    // Days since the account was created, counting from one: the elapsed milliseconds are divided
    // by one day's worth, floored, and 1 is added. So 36 hours ago gives 1 + 1 = 2, and earlier
    // today gives 1. It is null when createdAt is missing or MobileOverview.timestamp cannot read
    // it.
    val joinDays = MobileOverview.timestamp(state.user?.createdAt)?.let { ((System.currentTimeMillis() - it) / 86_400_000L).toInt() + 1 }
    // Keyed on membership, so the code field resets to the new lifetimeMemberCode whenever
    // membership changes. It starts empty when there is no membership.
    val lifetimeCode = remember(membership) { mutableStateOf(membership?.lifetimeMemberCode.orEmpty()) }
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
    // Shown while confirmLogout is set. Confirming runs MeContentLogoutConfirmAction with
    // onLogout, while an outside tap and 取消 share one dismiss action.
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
        // Both choices close the dialog first. Opening also sends the user to the web settings
        // page through the platform URI handler.
        MobileBindingDialog(
            onDismiss = { binding.value = false },
            onOpen = { binding.value = false; uriHandler.openUri("https://portal.example/settings") },
        )
    }
}

