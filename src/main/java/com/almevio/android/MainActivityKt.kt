/*
 * Decides the app's first screen: a privacy consent dialog until the user agrees, then the main
 * screen or the login screen depending on login state. Consent is stored in the "app_settings"
 * SharedPreferences, and login state comes first from AuthRepository. Both are then held in
 * remembered Compose state that the callbacks change. The consent check always comes before the
 * login check.
 */
@file:JvmName("MainActivityKt")

package com.almevio.android

import android.app.Activity
import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.data.repository.AuthRepository
import com.almevio.android.ui.login.LoginScreenWithViewModel
import com.almevio.android.ui.main.MainScreen
import com.almevio.android.viewmodel.LoginViewModel

@Composable
fun AlmeVioApp() {
    val context = LocalContext.current
    val authRepository = remember { AuthRepository(context) }
    // Read from the repository only on first composition; after that only onLogout and
    // onLoginSuccess change it.
    var isLoggedIn by remember { mutableStateOf(authRepository.isLoggedIn()) }
    
    // 检查隐私政策是否已同意
    val sharedPref = remember { context.getSharedPreferences("app_settings", Context.MODE_PRIVATE) }
    // A missing key reads as false, so a first launch shows the dialog.
    var isPrivacyAgreed by remember { mutableStateOf(sharedPref.getBoolean("privacy_agreed", false)) }
    
    // 未同意隐私政策时，显示隐私政策弹窗
    if (!isPrivacyAgreed) {
        // onAgree saves with apply() (asynchronous) and also sets the state, so the screen moves
        // on at once. onDisagree does nothing when the context is not an Activity.
        PrivacyPolicyDialog(
            onAgree = {
                sharedPref.edit().putBoolean("privacy_agreed", true).apply()
                isPrivacyAgreed = true
            },
            onDisagree = {
                // 不同意时直接关闭应用
                (context as? Activity)?.finish()
            }
        )
    } else if (isLoggedIn) {
        // 已同意隐私政策且已登录，显示主界面
        MainScreen(
            onLogout = {
                isLoggedIn = false
            }
        )
    } else {
        // 已同意隐私政策但未登录，显示登录页面
        val loginViewModel = remember { LoginViewModel(context) }
        // The view model is remembered inside this branch. It is dropped when the branch leaves
        // composition, so a fresh one is built after logout.
        LoginScreenWithViewModel(
            viewModel = loginViewModel,
            onLoginSuccess = {
                isLoggedIn = true
            }
        )
    }
}

@Composable
fun PrivacyPolicyDialog(
    onAgree: () -> Unit,
    onDisagree: () -> Unit
) {
    // Back and outside taps are disabled and onDismissRequest is empty, so only the two buttons
    // close the dialog.
    AlertDialog(
        onDismissRequest = { /* 不允许点击外部关闭 */ },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        ),
        title = {
            Text(text = "隐私政策与用户协议")
        },
        text = {
            Text(
                text = "欢迎使用莱友APP！\n\n" +
                        "为了更好地保护您的个人信息，我们制定了《隐私政策》和《用户协议》。" +
                        "请您仔细阅读并充分理解相关条款，包括但不限于：\n\n" +
                        "1. 我们如何收集和使用您的个人信息\n" +
                        "2. 我们如何存储和保护您的个人信息\n" +
                        "3. 您的权利和选择\n\n" +
                        "点击\"同意\"即表示您已阅读并同意上述协议；" +
                        "如不同意，可关闭应用。"
            )
        },
        confirmButton = {
            androidx.compose.material3.Button(onClick = onAgree) {
                Text("同意")
            }
        },
        dismissButton = {
            TextButton(onClick = onDisagree) {
                Text("不同意")
            }
        }
    )
}
