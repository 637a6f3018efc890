/*
 * Builds the Compose screens of the account portal: profile, membership and orders, plus a binding
 * dialog. Each screen composable gets a MobilePortalViewModel under its own key. It loads its
 * portal kind once when it enters composition and again on every resume, then passes the collected
 * MobilePortalState to a stateless content composable through callbacks. The content composables
 * keep only UI-local state, such as open dialogs and text fields. They draw inside PortalFrame and
 * fill their lists through builders such as accountItems, memberItems and orderItems, while
 * PortalCard and PortalRow are the shared pieces for list sections.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.ui.login.NativeWechatSDK
import com.almevio.android.utils.TokenManager

/**
 * A Scaffold with a hand-built top bar row. The retry button is added only when onRetry is
 * non-null, and content receives the Scaffold padding, which the caller must apply itself.
 */
@Composable
fun PortalFrame(
    title: String,
    onBack: () -> Unit,
    onRetry: (() -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit,
) {
    // The transparent container lets the background from mobileCanvasBackground show through
    // behind both the bar and the content.
    Scaffold(
        modifier = Modifier.mobileCanvasBackground(),
        topBar = {
            val colors = MaterialTheme.colorScheme
            Row(
                Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(TopAppBarDefaults.windowInsets)
                    .heightIn(min = 52.dp)
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { PortalFrameBackIcon(colors) }
                // weight(1f) gives the title all the space between the back and retry buttons,
                // which keeps the retry button pinned to the end. Heading semantics lets
                // accessibility services jump straight to the title.
                Text(
                    title,
                    Modifier
                        .weight(1f)
                        .padding(horizontal = 6.dp)
                        .semantics { heading() },
                    color = colors.onSurface,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
                if (onRetry != null) {
                    IconButton(onClick = onRetry) {
                        PortalFrameRefreshIcon(title, colors)()
                    }
                }
            }
        },
        containerColor = Color.Transparent,
        content = content,
    )
}

/**
 * A full-width rounded surface with a thin, half-transparent outline. Its children are stacked in
 * a column with 14dp of padding and 10dp gaps.
 */
@Composable
fun PortalCard(content: @Composable ColumnScope.() -> Unit) {
    val colors = MaterialTheme.colorScheme
    // Copying with alpha 1f makes the card fully opaque even if the theme's surface color is
    // translucent.
    Surface(
        Modifier.fillMaxWidth(),
        RoundedCornerShape(18.dp),
        colors.surface.copy(alpha = 1f),
        border = BorderStroke(
            0.5.dp,
            colors.outlineVariant.copy(alpha = 0.55f),
        ),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

/**
 * One label and value line. Only a non-null onClick makes the row clickable and adds the chevron;
 * enabled affects only the click, not the styling.
 */
@Composable
fun PortalRow(title: String, value: String = "", enabled: Boolean = true, onClick: (() -> Unit)? = null) {
    val colors = MaterialTheme.colorScheme
    // The clickable modifier comes before padding, so the whole padded area is the touch target
    // and not just the text.
    Row(
        Modifier
            .fillMaxWidth()
            .then(
                if (onClick != null) Modifier.clickable(enabled = enabled, onClick = onClick)
                else Modifier,
            )
            .padding(
                horizontal = 14.dp,
                vertical = 14.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(title, color = colors.onSurface, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // The value takes the remaining width, aligned to the end and cut to one line with an
        // ellipsis, so a long value never pushes the title aside. The empty default just leaves
        // blank space.
        Text(
            value,
            Modifier.weight(1f),
            color = colors.onSurfaceVariant,
            fontSize = 13.sp,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The chevron has a null content description, so it is purely visual and marks the row as
        // navigable.
        if (onClick != null) {
            Icon(
                Icons.Outlined.ChevronRight,
                null,
                Modifier.size(16.dp),
                colors.onSurfaceVariant.copy(alpha = 0.65f),
            )
        }
    }
}

@Composable
fun MobileAccountScreen(onBack: () -> Unit, onNative: () -> Unit, onSecurity: () -> Unit) {
    // A distinct key per screen gives each portal screen its own view model instance instead of
    // sharing one state.
    val vm: MobilePortalViewModel = viewModel(key = "portal-account")
    val state by vm.state.collectAsState()
    val uri = LocalUriHandler.current
    // LaunchedEffect(Unit) loads once on entry, and MobileRefreshOnResume reloads on every resume,
    // so data changed elsewhere, for example on the opened web page, shows up on return.
    LaunchedEffect(Unit) { vm.load(MobilePortalKind.ACCOUNT) }
    MobileRefreshOnResume { vm.load(MobilePortalKind.ACCOUNT) }
    // The profile and password callbacks forward the dialog's done lambda into the view model, so
    // a dialog closes only when the view model invokes it. Binding opens an external page through
    // the URI handler.
    MobileAccountContent(
        state = state,
        onBack = onBack,
        onRetry = { vm.load() },
        onNative = onNative,
        onSecurity = onSecurity,
        onProfile = { name, timezone, done -> vm.profile(name, timezone, done) },
        onPassword = { c, n, r, done -> vm.password(c, n, r, done) },
        onBinding = { uri.openUri("https://portal.example/settings") },
    )
}

@Composable
fun MobileAccountContent(
    state: MobilePortalState,
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onNative: () -> Unit = {},
    onSecurity: () -> Unit = {},
    onProfile: (String?, String?, () -> Unit) -> Unit = { _, _, _ -> },
    onPassword: (String, String, String, () -> Unit) -> Unit = { _, _, _, _ -> },
    onBinding: () -> Unit = {},
) {
    // Turns "yyyy-MM-dd..." into a localized date, leaving other input unchanged.
    fun formatJoinDate(raw: String): String {
        // take(10) keeps just the date part. For example, "2024-07-09T..." becomes "2024", "07",
        // "09", and toIntOrNull drops the leading zeros to give "2024 年 7 月 9 日". Non-numeric
        // parts are kept as text, and anything without exactly three dash parts is returned
        // unchanged.
        val parts = raw.take(10).split('-')
        return if (parts.size == 3) "${parts[0]} 年 ${parts[1].toIntOrNull() ?: parts[1]} 月 ${parts[2].toIntOrNull() ?: parts[2]} 日" else raw
    }

    val colors = MaterialTheme.colorScheme
    // Each flag shows one dialog below. The list items set them through the lambdas passed to
    // accountItems, and the dialog buttons clear them.
    var editing by remember { mutableStateOf(false) }
    var changingPassword by remember { mutableStateOf(false) }
    val zones = remember { mutableStateOf(false) }
    var zonesOpen by zones
    val account = state.snapshot?.account
    // Keying remember on account?.id resets the nickname field whenever a different account loads.
    // The field starts empty rather than holding the current name.
    var name by remember(account?.id) { mutableStateOf("") }
    // The password fields live in remember and outlive the dialog, so every path that closes the
    // dialog clears all three explicitly.
    var currentPassword by remember { mutableStateOf("") }
    var nextPassword by remember { mutableStateOf("") }
    var repeatPassword by remember { mutableStateOf("") }
    PortalFrame("个人资料", onBack, onRetry) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(start = 14.dp, top = 6.dp, end = 14.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // accountItems receives the current nickname, setters for the three dialog flags, and
            // formatJoinDate as a function reference.
            accountItems(
                state,
                onRetry,
                colors,
                onNative,
                name,
                { editing = true },
                { zonesOpen = true },
                onBinding,
                { changingPassword = true },
                onSecurity,
                ::formatJoinDate,
            )
        }
    }
    // Outside-tap dismissal is ignored while busy, so an in-flight save keeps its dialog. Save
    // needs a loaded, non-busy state and passes null as the timezone argument. Any state.error is
    // shown under the field.
    if (editing) {
        AlertDialog(
            onDismissRequest = { if (!state.busy) editing = false },
            confirmButton = {
                TextButton(
                    enabled = state.loaded && !state.busy,
                    onClick = { onProfile(name, null) { editing = false } },
                ) {
                    Text("保存")
                }
            },
            dismissButton = {
                TextButton(
                    enabled = !state.busy,
                    onClick = { editing = false },
                ) {
                    Text("取消")
                }
            },
            title = { Text("编辑资料") },
            text = {
                Column { OutlinedTextField(name, { name = it }, enabled = !state.busy, label = { Text("昵称") }); state.error?.let { Text(it, color = colors.error) } }
            },
            shape = RoundedCornerShape(22.dp),
            containerColor = colors.surface.copy(alpha = 1f),
        )
    }
    // The password dialog uses the same busy guard. Its three values are forwarded to onPassword
    // exactly as typed.
    if (changingPassword) {
        AlertDialog(
            onDismissRequest = { if (!state.busy) { changingPassword = false; currentPassword = ""; nextPassword = ""; repeatPassword = "" } },
            confirmButton = {
                TextButton(
                    enabled = state.loaded && !state.busy,
                    onClick = {
                        onPassword(currentPassword, nextPassword, repeatPassword) {
                            // The fields are cleared only inside the done callback, so if
                            // onPassword never calls back, the typed input stays for correction.
                            changingPassword = false; currentPassword = ""; nextPassword = ""; repeatPassword = ""
                        }
                    },
                ) {
                    Text("保存")
                }
            },
            dismissButton = {
                TextButton(
                    enabled = !state.busy,
                    onClick = { changingPassword = false; currentPassword = ""; nextPassword = ""; repeatPassword = "" },
                ) {
                    Text("取消")
                }
            },
            title = { Text("修改密码") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // PasswordVisualTransformation masks only what is displayed; the value held in
                    // state is the plain text.
                    OutlinedTextField(currentPassword, { currentPassword = it }, enabled = !state.busy, visualTransformation = PasswordVisualTransformation(), label = { Text("当前密码") })
                    OutlinedTextField(nextPassword, { nextPassword = it }, enabled = !state.busy, visualTransformation = PasswordVisualTransformation(), label = { Text("新密码") })
                    OutlinedTextField(repeatPassword, { repeatPassword = it }, enabled = !state.busy, visualTransformation = PasswordVisualTransformation(), label = { Text("确认新密码") })
                    state.error?.let { Text(it, color = colors.error) }
                }
            },
            shape = RoundedCornerShape(22.dp), containerColor = colors.surface.copy(alpha = 1f),
        )
    }
    // The timezone dialog has no busy guard. timezoneItems gets onProfile and a lambda that closes
    // this dialog.
    if (zonesOpen) {
        AlertDialog(
            onDismissRequest = { zonesOpen = false },
            confirmButton = { TextButton(onClick = { zonesOpen = false }) { Text("关闭") } },
            title = { Text("时区") },
            text = {
                LazyColumn { MobileAccountContentLambda19_1(state, onProfile, zones)(this) }
            },
            shape = RoundedCornerShape(22.dp),
            containerColor = colors.surface.copy(alpha = 1f),
        )
    }
}

@Composable
fun MobileMemberScreen(onBack: () -> Unit, onPurchase: (String) -> Unit, onOrders: () -> Unit, onSupport: () -> Unit) {
    val context = LocalContext.current
    val vm: MobilePortalViewModel = viewModel(key = "portal-member")
    val state by vm.state.collectAsState()
    // The chosen plan defaults to "yearly" and is remembered here, not in the view model, so it
    // resets when this screen leaves composition.
    var selected by remember { mutableStateOf("yearly") }
    LaunchedEffect(Unit) { vm.load(MobilePortalKind.MEMBER) }
    MobileRefreshOnResume { vm.load(MobilePortalKind.MEMBER) }
    // The SDK launch is tried first. onPurchase receives the plan only when that call returns
    // false.
    val launch: () -> Unit = {
        if (!NativeWechatSDK.launchMiniProgramMember(context, selected)) onPurchase(selected)
    }
    // The optional trial action is forwarded to memberTrialContent.
    val content: @Composable ((() -> Unit)?) -> Unit = { onTrial ->
        MobileMemberContent(
            state = state,
            selected = selected,
            onSelect = { selected = it },
            onBack = onBack,
            onRetry = { vm.load(MobilePortalKind.MEMBER) },
            onBuy = launch,
            onOrders = onOrders,
            onSupport = onSupport,
            trialContent = { memberTrialContent(onTrial = onTrial, state = state) },
        )
    }
    // Invoked with null, so memberTrialContent receives no trial action from this screen.
    content(null)
}

@Composable
fun MobileMemberContent(
    state: MobilePortalState,
    selected: String = "yearly",
    onSelect: (String) -> Unit = {},
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onBuy: () -> Unit = {},
    onOrders: () -> Unit = {},
    onSupport: () -> Unit = {},
    trialContent: @Composable () -> Unit = {},
) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    // remember has no keys, so the stored display name is read once. Later changes are not picked
    // up while this composable stays in composition.
    val userName = remember { TokenManager(context).user?.displayName.orEmpty() }
    val lifetimeModal = remember { mutableStateOf(false) }
    var lifetimeModalOpen by lifetimeModal
    val member = state.snapshot?.member
    // Lifetime members always count as paid. Otherwise the title must contain "会员" and must not
    // contain "免费": "免费会员" contains both, so isPaid is false.
    val isLifetime = member != null && member.lifetime
    val isPaid = isLifetime || (member != null &&
        member.title.contains("会员") && !member.title.contains("免费"))

    if (lifetimeModalOpen) {
        // Buying is offered only to non-lifetime members. onSelect runs before onBuy so that the
        // screen's launch lambda, which reads the selected state when invoked, sees "lifetime".
        LifetimeIdentityDetailDialog(
            isLifetime = isLifetime,
            code = member?.lifetimeMemberCode,
            seatRange = member?.lifetimeSeatRange,
            nickname = userName,
            onDismiss = { lifetimeModalOpen = false },
            onUnlockLifetime = if (!isLifetime) { { onSelect("lifetime"); onBuy() } } else null,
        )
    }

    PortalFrame("会员", onBack, onRetry) { pad ->
        LazyColumn(
            Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(start = 14.dp, top = 4.dp, end = 14.dp, bottom = 56.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // memberItems gets the derived flags, the plan selection and a lambda that opens the
            // lifetime dialog.
            memberItems(state, member, isPaid, colors, isLifetime, onRetry, selected, onSelect, lifetimeModal, onBuy, trialContent, onOrders, onSupport)
        }
    }
}

@Composable
fun MobileOrdersScreen(onBack: () -> Unit, onSupport: () -> Unit) {
    val vm: MobilePortalViewModel = viewModel(key = "portal-orders")
    val state by vm.state.collectAsState()
    LaunchedEffect(Unit) { vm.load(MobilePortalKind.ORDERS) }
    MobileRefreshOnResume { vm.load(MobilePortalKind.ORDERS) }
    // onMore loads with append set to true to extend the list instead of replacing it. onCheck
    // passes an order identifier to checkOrder.
    MobileOrdersContent(
        state = state,
        onBack = onBack,
        onRetry = { vm.load() },
        onMore = { vm.load(more = true) },
        onCheck = vm::checkOrder,
        onSupport = onSupport,
    )
}

@Composable
fun MobileOrdersContent(
    state: MobilePortalState,
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onMore: () -> Unit = {},
    onCheck: (String) -> Unit = {},
    onSupport: () -> Unit = {},
) {
    val clipboard = LocalClipboardManager.current
    // The copied flag is kept outside the lazy list, so its value is not lost when items scroll
    // out of composition; orderItems gets both the value and a setter.
    val copied = remember { mutableStateOf(false) }
    PortalFrame("我的订单", onBack, onRetry) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
            MobileOrdersLazyListContent(state, onRetry, onCheck, clipboard, copied, onMore, onSupport)(this)
        }
    }
}

