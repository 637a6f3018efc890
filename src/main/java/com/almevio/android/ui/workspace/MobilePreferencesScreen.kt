/*
 * The preferences screen (route settings, 偏好设置): the account, appearance, record habits,
 * connections and AI groups, help, about, the image cache and the advanced settings, then logout.
 * Clearing the cache and logging out each ask first; the sound row opens the sound settings.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.almevio.android.ui.navigation.Screen
import kotlinx.coroutines.launch

/**
 * Holds five local flags that choose what is shown besides the list: the sound settings, the cache
 * confirmation, the cache-clearing progress, the clear result and the logout confirmation.
 */
@Composable
fun MobilePreferencesScreen(onBack: () -> Unit, onNavigate: (Screen) -> Unit, onLogout: () -> Unit) {
    val context = LocalContext.current
    val uri = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // The preferences data is loaded through MobileLibraryViewModel, and both the entry effect and
    // the retry action load it with MobileLibraryKind.PREFERENCES.
    val vm: MobileLibraryViewModel = viewModel()
    val state by vm.state.collectAsState()
    // While this flag is true the sound settings replace the whole screen (see the early return
    // below).
    val sounds = remember { mutableStateOf(false) }
    val cache = remember { mutableStateOf(false) }
    val clearing = remember { mutableStateOf(false) }
    // Null means no result dialog; true or false picks the success or failure text once clearing
    // reports back.
    val result = remember { mutableStateOf<Boolean?>(null) }
    val logout = remember { mutableStateOf(false) }
    // Opens the web settings page; the connections item and the print and AI item both use this
    // same action.
    val onConnections = { uri.openUri("https://portal.example/settings") }
    // Keyed on Unit, so the load runs once when the screen enters composition; later reloads come
    // only from the retry action.
    LaunchedEffect(Unit) { vm.load(MobileLibraryKind.PREFERENCES) }
    // The early return skips the Scaffold and every dialog below, so none of them show while the
    // sound settings are open; the sound section receives the same flag.
    if (sounds.value) {
        SoundSettingsSection(sounds)()
        return
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("偏好设置") },
                navigationIcon = { MobilePreferencesBackIcon(onBack) },
                actions = { MobilePreferencesRetryIcon { vm.load(MobileLibraryKind.PREFERENCES) } },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A load error is shown as the first row, above the groups.
            state.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
            // The returned content is invoked with the item's scope as its receiver; the
            // appearance group follows the same pattern.
            item { AccountGroupContent(state, onNavigate)(this) }
            item { AppearanceGroupContent(onNavigate)(this) }
            item { RecordHabitsItem(state, onNavigate, sounds) }
            item { ConnectionsItem(onNavigate, onConnections) }
            item { PrintAndAiItem(onConnections) }
            item {
                PreferenceGroup("数据与关于") {
                    PreferenceRow("帮助与教程", onClick = HelpAction(onNavigate))
                    PreferenceRow("关于 Timarkin", onClick = AboutAction(onNavigate))
                    // While clearing runs, the row's label changes and the row is disabled, which
                    // stops a second clear from starting.
                    PreferenceRow(if (clearing.value) "正在清理…" else "清除本地缓存", enabled = !clearing.value, onClick = CacheAction(cache))
                }
            }
            item {
                PreferenceGroup("更多设置") {
                    // The only row here navigates to Screen.NativeSettings.
                    PreferenceRow("高级与系统设置", "日历、通知与更多本地选项") { onNavigate(Screen.NativeSettings) }
                }
            }
            item {
                // The button only opens the confirmation; onLogout runs only from the dialog's
                // confirm button.
                TextButton(onClick = { logout.value = true }, modifier = Modifier.fillMaxWidth()) {
                    Text("退出登录", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
    // The confirm button gets a lambda that starts clearImageCaches in the screen's coroutine
    // scope with a done callback, along with the dialog, progress and result flags it updates.
    if (cache.value) {
        AlertDialog(
            onDismissRequest = HideCacheAction(cache),
            confirmButton = { TextButton(onClick = ClearCacheAction({ done -> scope.launch { clearImageCaches(context, done) } }, cache, clearing, result)) { Text("清除") } },
            dismissButton = { TextButton(onClick = HideCacheAction(cache)) { Text("取消") } },
            title = { Text("清除本地缓存") },
            text = { Text("将清除已缓存的图片，记录和账号数据不受影响。") },
        )
    }
    // This dialog shows whenever a result is stored, and ClearResultAction receives the result
    // state both for dismissal and for the OK button.
    result.value?.let { cleared ->
        AlertDialog(
            onDismissRequest = ClearResultAction(result),
            confirmButton = { TextButton(onClick = ClearResultAction(result)) { Text("好的") } },
            text = { Text(if (cleared) "缓存已清除" else "清除失败，请稍后再试") },
        )
    }
    // Confirming hands onLogout and the flag to LogoutAction; cancelling or dismissing goes
    // through DismissLogoutAction with the same flag.
    if (logout.value) {
        AlertDialog(
            onDismissRequest = DismissLogoutAction(logout),
            confirmButton = { TextButton(onClick = LogoutAction(onLogout, logout)) { Text("退出") } },
            dismissButton = { TextButton(onClick = DismissLogoutAction(logout)) { Text("取消") } },
            title = { Text("退出登录") },
            text = { Text("确定要退出当前账号吗？") },
        )
    }
}
