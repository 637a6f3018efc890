/*
 * Renders the email-verification step of a WeChat login: an optional WeChat button and a screen to
 * enter an email, request a code and submit both. The screen keeps the typed email and code
 * locally, while the caller supplies the phase, error, sent-to address and resend cooldown, and
 * receives the send, bind and cancel actions. Cancel runs on back press, on the cancel button and
 * when the screen leaves composition.
 */
package com.almevio.android.ui.login

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun MobileWechatLoginButton(
    agreed: Boolean,
    busy: Boolean,
    onStart: (() -> Unit)? = null,
) {
    // Nothing is drawn when onStart is null, and the button is enabled only when agreed is true
    // and busy is false.
    onStart?.let {
        OutlinedButton(
            onClick = it,
            modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
            enabled = agreed && !busy,
        ) { Text("使用微信登录") }
    }
}

@Composable
fun MobileWechatEmailContent(
    state: MobileWechatState,
    remaining: (String) -> Int = { 0 },
    onSend: (String) -> Unit,
    onBind: (String, String) -> Unit,
    onCancel: () -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Any phase other than EMAIL locks every input. This is separate from state.busy, which only
    // shows the progress bar.
    val busy = state.phase != MobileWechatPhase.EMAIL
    // Holding onCancel in updated state lets the back handler and the dispose effect always call
    // the latest callback without being recreated.
    val currentCancel = rememberUpdatedState(onCancel)
    BackHandler { currentCancel.value() }
    // Keyed on Unit, so it is set up once. Its onDispose calls cancel whenever this content leaves
    // composition.
    DisposableEffect(Unit) { onDispose { currentCancel.value() } }
    Surface(color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding()
                .verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Text("验证邮箱，继续登录", style = MaterialTheme.typography.headlineSmall)
            Text("使用原账号邮箱验证，可继续使用已有记录和会员权益。")
            // Editing the email clears the code, so a code cannot be submitted against a changed
            // address.
            OutlinedTextField(email, { email = it; code = "" }, Modifier.fillMaxWidth(), enabled = !busy, singleLine = true, label = { Text("邮箱地址") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
            // Sending needs a non-null MobileAuthRules.email result and a zero cooldown. With
            // remaining returning 30, the button is disabled and shows the countdown. The default
            // remaining always gives 0.
            OutlinedButton({ onSend(email) }, enabled = !busy && MobileAuthRules.email(email) != null && remaining(email) == 0) {
                Text(if (remaining(email) > 0) "${remaining(email)} 秒后可重新发送" else "获取验证码")
            }
            OutlinedTextField(code, { code = it }, Modifier.fillMaxWidth(), enabled = !busy, singleLine = true, label = { Text("验证码") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            if (state.codeEmail.isNotEmpty()) Text("验证码已发送至 ${state.codeEmail}", style = MaterialTheme.typography.bodySmall)
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (state.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
            Button({ onBind(email, code) }, enabled = !busy && MobileAuthRules.email(email) != null && email.trim().lowercase() == state.codeEmail.lowercase() && Regex("^[0-9]{6}$").matches(code)) { Text("绑定并登录") }
            TextButton({ currentCancel.value() }) { Text("取消") }
        }
    }
}
