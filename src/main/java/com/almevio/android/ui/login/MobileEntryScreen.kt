/*
 * The entry screen shown while logged out: welcome, guest, login (password or emailed code, with
 * the reset-password dialog and WeChat sign-in) and registration by verified email. The flow lives
 * in MobileAuthEngine (backend through NativeMobileAuthGateway) and MobileWechatController; this
 * file draws their state from the ui/login pieces and calls onLoginSuccess once signed in.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.almevio.android.ui.workspace.MobileGuestPublicLinks
import com.almevio.android.ui.workspace.MobilePublicLinks
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds the auth engine and the WeChat controller once and mirrors their state into Compose state
 * through their changed callbacks. It feeds both of them lifecycle changes and a one-second tick,
 * then picks between the WeChat email-binding screen and the routed entry content. onLoginSuccess
 * is called here when the engine reports authenticated, and it is also handed to the WeChat
 * controller.
 */
@Composable
fun MobileEntryScreen(onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so the engine and its gateway live as long as this composition.
    // engine.state is read only once, to seed the state below; later values arrive through
    // changed.
    val engine = remember { MobileAuthEngine(NativeMobileAuthGateway(context)) }
    var state by remember { mutableStateOf(engine.state) }
    // The controller gets this composition's coroutine scope, so anything it launches there is
    // cancelled when the screen leaves composition.
    val wechat = remember { MobileWechatController(context, scope, onLoginSuccess) }
    var wechatState by remember { mutableStateOf(wechat.flow.state) }
    // Re-emitted every second (tick), so the cooldowns drawn from remaining() count down.
    var clock by remember { mutableIntStateOf(0) }
    // Detaching both callbacks on dispose stops the engine and controller from writing into state
    // of a composition that is gone. Every change also bumps clock, so the countdown lambdas that
    // read it are re-run at once, not only on the next tick.
    DisposableEffect(engine, wechat) {
        engine.changed = { state = it; clock++ }
        wechat.flow.changed = { wechatState = it; clock++ }
        onDispose {
            engine.changed = null
            wechat.flow.changed = null
        }
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Only ON_START and ON_STOP reach the engine and the controller, as true and false; other
    // lifecycle events are ignored. The observer is removed when the lifecycle owner changes or
    // the screen leaves.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_STOP) {
                engine.foreground(event == Lifecycle.Event.ON_START)
                wechat.foreground(event == Lifecycle.Event.ON_START)
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // The engine key never changes, so this loop starts once and ends only when the effect is
    // cancelled. The first tick lands one second after entering composition.
    LaunchedEffect(engine) {
        while (true) {
            delay(1_000)
            engine.tick()
            wechat.tick()
        }
    }
    // Foreground poll of the verification while the mail is out.
    LaunchedEffect(state.route, state.stage, state.sentEmail, state.foreground) {
        // The condition reads the delegated state on each pass, so the loop stops once the engine
        // leaves REGISTER or SENT. The keys restart the loop, and its 3-second wait, whenever the
        // route, stage, sent address or foreground flag changes.
        while (state.route == MobileEntryRoute.REGISTER && state.stage == MobileRegistrationStage.SENT) {
            delay(3_000)
            engine.poll()
        }
    }
    // Keyed on the flag, so onLoginSuccess runs once each time it becomes true, including at first
    // composition if the engine already starts authenticated.
    LaunchedEffect(state.authenticated) {
        if (state.authenticated) onLoginSuccess()
    }
    val onRoute: (MobileEntryRoute) -> Unit = { engine.show(it) }
    // Each action is launched in the screen's scope, so perform runs without blocking the click
    // and is cancelled together with the composition.
    val onAction: (MobileAuthAction, MobileAuthDraft) -> Unit = { action, draft -> scope.launch { engine.perform(action, draft) } }

    // During the EMAIL, SENDING_CODE and BINDING phases, the WeChat email step replaces the whole
    // screen. The return skips the background and the routed content entirely.
    if (wechatState.phase in setOf(MobileWechatPhase.EMAIL, MobileWechatPhase.SENDING_CODE, MobileWechatPhase.BINDING)) {
        MobileWechatEmailContent(
            state = wechatState,
            remaining = { clock.let { _ -> wechat.flow.remaining(it) } },
            onSend = wechat::send,
            onBind = wechat::bind,
            onCancel = wechat::cancel,
        )
        return
    }
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(Modifier.fillMaxSize()) {
            // Drawn first inside the Box, so the scrolling column lies over it.
            Canvas(Modifier.fillMaxSize()) { CanvasCircles.invoke(this) }
            Column(
                Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState()).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // LOGIN and REGISTER share one form call site, which checks the route itself to
                // choose its fields.
                when (state.route) {
                    MobileEntryRoute.WELCOME -> MobileWelcomeContent(onRoute)
                    MobileEntryRoute.GUEST -> {
                        TextButton(onClick = MobileWelcomeLoginRoute(onRoute)) { WelcomeLabel(this) }
                        EntryBrand()
                        GuestLanding(onBack = MobileWelcomeLoginRoute(onRoute))
                        MobileGuestPublicLinks(true, MobileWelcomeLoginRoute(onRoute))
                    }
                    // clock is read only to make each remaining call depend on it, so a tick or a
                    // state change recomposes the countdown labels.
                    MobileEntryRoute.LOGIN, MobileEntryRoute.REGISTER -> MobileAuthContent(
                        state = state,
                        wechatState = wechatState,
                        remaining = { action, email -> clock.let { _ -> engine.remaining(action, email) } },
                        onRoute = onRoute,
                        onAgree = engine::agree,
                        onAction = onAction,
                        onWechat = { wechat.start(state.agreed) },
                    )
                }
            }
        }
    }
}

/** The wordmark and the app's hint line. */
@Composable
internal fun EntryBrand() {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        LogoImage()
        HintLabel()
    }
}

/** The signed-out landing of the guest route; [onBack] leads to login. */
@Composable
internal fun GuestLanding(onBack: () -> Unit) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PersonIcon()
            ForumIcon()
        }
        Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) { LoginRegisterButtonSecondLabel(this) }
    }
}

/**
 * The welcome route shows a close icon pushed to the end of its own row, then the brand, a
 * full-width main button and a full-width skip button. Each click is built from onRoute by its own
 * class.
 */
@Composable
private fun MobileWelcomeContent(onRoute: (MobileEntryRoute) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        IconButton(onClick = MobileWelcomeGuestRouteSecondary(onRoute)) { CloseIcon() }
    }
    EntryBrand()
    Button(onClick = MobileWelcomeLoginRoute(onRoute), modifier = Modifier.fillMaxWidth()) { LoginRegisterButtonLabel(this) }
    TextButton(onClick = MobileWelcomeGuestRoute(onRoute), modifier = Modifier.fillMaxWidth()) { SkipLabel(this) }
}

/** The agreement box and its links; every action needs it ticked. */
@Composable
private fun EntryAgreement(agreed: Boolean, onAgree: (Boolean) -> Unit) {
    val uriHandler = LocalUriHandler.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = agreed, onCheckedChange = onAgree, modifier = Modifier.semantics(properties = EntryAgreementCheckboxDescription))
        // Tapping the sentence also toggles the box, by passing the negation of the current value.
        Text(
            "我已阅读并同意",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.semantics(properties = EntryAgreementLinkDescription).clickable { onAgree(!agreed) },
        )
        // Both links open through the platform URI handler; their labels come from the content
        // lambdas.
        TextButton(onClick = { uriHandler.openUri(MobilePublicLinks.terms) }, content = MobileEntryScreenLambda15)
        TextButton(onClick = { uriHandler.openUri(MobilePublicLinks.privacy) }, content = MobileEntryScreenLambda16)
    }
}

/**
 * The login and registration form. The draft (email, password, code, nickname, captcha answer and
 * remember flag) lives here and is sent with every action, while the engine's state decides busy,
 * stage, challenge, error and notice. The method tab, the reveal flag and the reset dialog are
 * also local, so they reset when this composable leaves composition.
 */
@Composable
private fun MobileAuthContent(
    state: MobileAuthState,
    wechatState: MobileWechatState,
    remaining: (MobileAuthAction, String) -> Int,
    onRoute: (MobileEntryRoute) -> Unit,
    onAgree: (Boolean) -> Unit,
    onAction: (MobileAuthAction, MobileAuthDraft) -> Unit,
    onWechat: () -> Unit,
) {
    val context = LocalContext.current
    val colors = MaterialTheme.colorScheme
    // Seeded once from the last saved email in almevio_prefs. A missing key reads as empty and
    // leaves remember-email off; any saved address starts it ticked.
    val draftState = remember {
        val saved = context.getSharedPreferences("almevio_prefs", android.content.Context.MODE_PRIVATE)
            .getString("last_login_email", "").orEmpty()
        mutableStateOf(MobileAuthDraft(email = saved, rememberEmail = saved.isNotEmpty()))
    }
    var draft by draftState
    // 0 is the password tab and 1 the emailed-code tab, matching the indexes of the tab labels
    // below.
    val method = remember { mutableIntStateOf(0) }
    val showPassword = remember { mutableStateOf(false) }
    val resetOpen = remember { mutableStateOf(false) }
    val register = state.route == MobileEntryRoute.REGISTER
    // Example: registering at VERIFIED needs a captcha, registering at INITIAL or SENT does not,
    // and login needs one only on the password tab.
    val needsCaptcha = if (register) state.stage == MobileRegistrationStage.VERIFIED else method.intValue == 0
    // A captcha is fetched whenever one is needed and none is held (a failed sign-in drops it).
    LaunchedEffect(state.agreed, state.challenge, needsCaptcha, state.route) {
        // Nothing is fetched before the agreement is ticked or while a request is busy. The draft
        // that is sent is the one current when the effect runs.
        if (state.agreed && needsCaptcha && state.challenge == null && !state.busy) onAction(MobileAuthAction.CAPTCHA, draft)
    }

    TextButton(onClick = { onRoute(MobileEntryRoute.WELCOME) }) { WelcomeLabel(this) }
    EntryBrand()
    if (!register) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // The index doubles as the method value; a label is drawn as selected when its index
            // equals method.
            listOf("密码登录", "验证码登录").forEachIndexed { idx, label ->
                Box(Modifier.clickable(onClick = MobileAuthMethodSelect(state, idx, method))) { MobileAuthLabel(method.intValue == idx, colors, label)() }
            }
        }
    } else {
        Text("注册", style = MaterialTheme.typography.titleMedium)
    }
    // Every input locks while busy. In registration, the email also locks once the stage is past
    // INITIAL and SENT, so a verified address cannot be edited; the change-email button calls
    // onRoute(REGISTER) instead.
    val inputsLocked = state.busy || (register && state.stage != MobileRegistrationStage.INITIAL && state.stage != MobileRegistrationStage.SENT)
    OutlinedTextField(
        draft.email, { draft = draft.copy(email = it) }, Modifier.fillMaxWidth(), enabled = !inputsLocked, singleLine = true,
        label = { Text("邮箱地址") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
    )
    if (register) {
        when (state.stage) {
            MobileRegistrationStage.INITIAL, MobileRegistrationStage.SENT -> {
                // remaining gives the seconds left for this action and address. Example: 42 shows
                // 42 秒后可重新发送, and 0 or less shows the send label. Only busy disables the button.
                val wait = remaining(MobileAuthAction.SEND_REGISTRATION, draft.email)
                // The click class gets draftState, the holder itself, rather than the draft value
                // of this composition.
                OutlinedButton(onClick = MobileAuthActionClick(onAction, MobileAuthAction.SEND_REGISTRATION, draftState), enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
                    Text(if (wait > 0) "${wait} 秒后可重新发送" else "发送验证邮件")
                }
                if (state.stage == MobileRegistrationStage.SENT) {
                    Button(onClick = MobileAuthActionClick(onAction, MobileAuthAction.CHECK_REGISTRATION, draftState), enabled = !state.busy, modifier = Modifier.fillMaxWidth()) { Text("我已完成验证") }
                }
            }
            MobileRegistrationStage.VERIFIED -> {
                TextButton(onClick = { onRoute(MobileEntryRoute.REGISTER) }) { ChangeEmailLabel(this) }
                OutlinedTextField(draft.nickname, { draft = draft.copy(nickname = it) }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("昵称") })
                PasswordField(draft.password, { draft = draft.copy(password = it) }, showPassword)
                // Refresh asks for a new captcha with the current draft: the same CAPTCHA action
                // the effect above sends.
                CaptchaRow(state, draft.answer, { draft = draft.copy(answer = it) }) { onAction(MobileAuthAction.CAPTCHA, draft) }
                Button(onClick = MobileAuthActionClick(onAction, MobileAuthAction.COMPLETE_REGISTRATION, draftState), enabled = !state.busy, modifier = Modifier.fillMaxWidth()) { Text("完成注册") }
            }
        }
    } else if (method.intValue == 0) {
        PasswordField(draft.password, { draft = draft.copy(password = it) }, showPassword)
        CaptchaRow(state, draft.answer, { draft = draft.copy(answer = it) }) { onAction(MobileAuthAction.CAPTCHA, draft) }
        // Shares draftState with the form, so the remember flag travels with the draft into the
        // login action.
        RememberEmailRow(draftState)
        Button(onClick = MobileAuthActionClick(onAction, MobileAuthAction.PASSWORD_LOGIN, draftState), enabled = !state.busy, modifier = Modifier.fillMaxWidth()) { Text("登录") }
        // Only opens the dialog below; the reset request is sent from the dialog's confirm button.
        TextButton(onClick = MobileAuthResetOn(resetOpen)) { Text("忘记密码？") }
    } else {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                draft.code, { draft = draft.copy(code = it) }, Modifier.weight(1f), singleLine = true,
                label = { Text("验证码") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            // Same countdown rule as the registration mail, here keyed on SEND_CODE and the
            // current email.
            val wait = remaining(MobileAuthAction.SEND_CODE, draft.email)
            TextButton(onClick = MobileAuthActionClick(onAction, MobileAuthAction.SEND_CODE, draftState), enabled = !state.busy) {
                Text(if (wait > 0) "${wait} 秒后重发" else "获取验证码")
            }
        }
        RememberEmailRow(draftState)
        Button(onClick = MobileAuthActionClick(onAction, MobileAuthAction.CODE_LOGIN, draftState), enabled = !state.busy, modifier = Modifier.fillMaxWidth()) { Text("登录") }
    }
    if (state.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
    // The error and the notice both come from the engine; both can show at once, with the error
    // first.
    state.error?.let { MobileAuthErrorText(it, colors)() }
    state.notice?.let { MobileAuthPrimaryText(it, colors)() }
    EntryAgreement(state.agreed, onAgree)
    // Switches between LOGIN and REGISTER. The draft survives the switch, because both routes use
    // the same call site of this composable.
    TextButton(onClick = { onRoute(if (register) MobileEntryRoute.LOGIN else MobileEntryRoute.REGISTER) }) {
        Text(if (register) "已有账号？去登录" else "没有账号？注册")
    }
    if (!register) {
        // WeChat sign-in is offered only on login. The button gets the agreement flag and WeChat's
        // own busy flag, not the engine's.
        MobileWechatLoginButton(agreed = state.agreed, busy = wechatState.busy, onStart = onWechat)
        wechatState.error?.let { MobileAuthErrorText(it, colors)() }
    }
    // The dialog edits the same draft email as the form, so an address typed in either place shows
    // in both. Confirming closes the dialog before the reset action is sent.
    if (resetOpen.value) {
        AlertDialog(
            onDismissRequest = { resetOpen.value = false },
            title = MobileEntryScreenLambda11,
            text = {
                OutlinedTextField(draft.email, { draft = draft.copy(email = it) }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("邮箱地址") })
            },
            confirmButton = {
                Button(onClick = {
                    resetOpen.value = false
                    onAction(MobileAuthAction.RESET_PASSWORD, draft)
                }, content = MobileEntryScreenLambda10)
            },
            dismissButton = { TextButton(onClick = { resetOpen.value = false }, content = MobileEntryScreenLambda1) },
        )
    }
}

/**
 * The text is masked unless showPassword is true. The holder comes from MobileAuthContent, so both
 * password fields there share one reveal choice.
 */
@Composable
private fun PasswordField(value: String, onChange: (String) -> Unit, showPassword: MutableState<Boolean>) {
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), singleLine = true, label = { Text("密码") },
        visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = { IconButton(onClick = PasswordVisibilityToggle(showPassword)) { AuthFieldRevealIcon(showPassword.value, MaterialTheme.colorScheme)() } },
    )
}

/**
 * The refresh button shows the current challenge text, or 点击刷新 when none is held, and is disabled
 * while busy. The answer field uses the number keyboard.
 */
@Composable
private fun CaptchaRow(state: MobileAuthState, answer: String, onChange: (String) -> Unit, onRefresh: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            answer, onChange, Modifier.weight(1f), singleLine = true, label = { Text("图形验证码") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        TextButton(onClick = onRefresh, enabled = !state.busy) { Text(state.challenge?.text ?: "点击刷新") }
    }
}

/**
 * The box and the label both change rememberEmail in draftState, each through its own click class.
 */
@Composable
private fun RememberEmailRow(draftState: MutableState<MobileAuthDraft>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = draftState.value.rememberEmail, onCheckedChange = MobileAuthRememberSet(draftState))
        Text("记住邮箱", modifier = Modifier.clickable(onClick = MobileAuthRememberToggle(draftState)))
    }
}
