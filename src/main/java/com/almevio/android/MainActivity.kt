/*
 * Decides what the app shows at its root: a privacy consent dialog first, then the mobile login
 * entry, then the main screen. Two Compose state flags drive the choice: consent, read from the
 * "app_settings" store, and login, seeded from AuthRepository. Login is kept current by child
 * callbacks and by a preference listener on "almevio_prefs". Consent-gated services in
 * MainActivity start only once both flags are true.
 */
package com.almevio.android

import com.almevio.android.ui.workspace.MobileSoundFeedback
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import com.almevio.android.data.repository.AuthRepository
import com.almevio.android.ui.login.MobileEntryScreen
import com.almevio.android.ui.main.MainScreen
import com.almevio.android.ui.theme.AlmeVioTheme
import com.almevio.android.utils.NotificationReminderManager

/** The start: hosts [AlmeVioApp] and hands a reminder's "openTab" extra to the main screen. */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        NotificationReminderManager.requestOpenTab(intent?.getStringExtra(NotificationReminderManager.EXTRA_OPEN_TAB))
        setContent { AlmeVioTheme { AlmeVioApp() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        NotificationReminderManager.requestOpenTab(intent.getStringExtra(NotificationReminderManager.EXTRA_OPEN_TAB))
    }

    // Feedback sounds play only while the app is in front; MobileSoundFeedback refuses them otherwise.
    override fun onResume() {
        super.onResume()
        MobileSoundFeedback.foreground = true
    }

    override fun onPause() {
        MobileSoundFeedback.foreground = false
        super.onPause()
    }

    /** Starts what waits for privacy consent and login; called again after every login. */
    fun initializeConsentedServices() {
        NotificationReminderManager.createNotificationChannel(this)
    }
}

@Composable
fun AlmeVioApp() {
    val context = LocalContext.current
    // remember keeps one repository for the whole composition, so the listener and the initial
    // state query the same instance.
    val authRepository = remember { AuthRepository(context) }
    
    // 登录状态
    var isLoggedIn by remember { mutableStateOf(authRepository.isLoggedIn()) }
    
    // 监听 SharedPreferences 变化（处理自动登出情况）
    DisposableEffect(context) {
        val prefs = context.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)
        // Only a change to "auth_token" that leaves the repository logged out flips the flag; this
        // listener never sets it back to true.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "auth_token" && !authRepository.isLoggedIn()) {
                isLoggedIn = false
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Unregistering when the context changes or the composable leaves keeps a stale listener
        // from writing to dead state.
        onDispose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }

    // 使用 remember 保证在整个 Composition 期间实例稳定，避免每次重组都创建新实例
    val settingsPrefs = remember { context.getSharedPreferences("app_settings", Context.MODE_PRIVATE) }
    // Read once per composition; onAgree below persists true, so later launches skip the dialog.
    var hasAgreedPrivacy by remember { mutableStateOf(settingsPrefs.getBoolean("privacy_agreed", false)) }

    // 当隐私协议和登录状态变化时，如果已同意且已登录，初始化已同意的服务
    LaunchedEffect(hasAgreedPrivacy, isLoggedIn) {
        // The effect restarts on every change to either key, so logging out and back in calls
        // initialization again; a context that is not MainActivity skips it.
        if (hasAgreedPrivacy && isLoggedIn) {
            (context as? MainActivity)?.initializeConsentedServices()
        }
    }

    // Consent is checked before login, so a stored token never bypasses the dialog.
    if (!hasAgreedPrivacy) {
        PrivacyPolicyDialog(
            onAgree = {
                settingsPrefs.edit().putBoolean("privacy_agreed", true).apply()
                hasAgreedPrivacy = true
            },
            onDisagree = {
                (context as? Activity)?.finish()
            }
        )
    } else if (!isLoggedIn) {
        // 如果未登录，显示登录入口
        MobileEntryScreen(onLoginSuccess = { isLoggedIn = true })
    } else {
        // 如果已登录，显示主屏幕
        MainScreen(onLogout = { isLoggedIn = false })
    }
}

@Composable
fun PrivacyPolicyDialog(
    onAgree: () -> Unit,
    onDisagree: () -> Unit
) {
    // With the empty dismiss callback and both dismiss flags off, only the two buttons can close
    // the dialog.
    AlertDialog(
        onDismissRequest = { /* 强制用户选择，不允许点击外部关闭 */ },
        confirmButton = {
            Button(onClick = onAgree) {
                Text("同意并继续")
            }
        },
        dismissButton = {
            TextButton(onClick = onDisagree) {
                Text("暂时不用，退出应用")
            }
        },
        title = {
            Text("隐私政策")
        },
        text = {
            Text("请阅读并同意隐私政策后继续使用。")
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    )
}
