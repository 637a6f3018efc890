/*
 * Profile editing (route native_profile): the avatar, picked from the gallery and uploaded at once,
 * and the nickname (at most 20 characters), saved from the top bar; results show in a snackbar.
 */
package com.almevio.android.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.almevio.android.ui.theme.primary
import com.almevio.android.ui.theme.textSecondary
import com.almevio.android.viewmodel.SettingsViewModel

/**
 * Edits take two paths: a picked image is uploaded at once through vm.uploadAvatar, while the
 * nickname is saved by the top bar action. Both paths are handed snackbarMessage, which a single
 * effect turns into a snackbar.
 */
@Composable
fun ProfileEditScreen(vm: SettingsViewModel, onBack: () -> Unit) {
    val user by vm.user.collectAsState()
    // Kept as a State rather than unwrapped, so TopBarActions reads the loading flag itself.
    val isLoading = vm.isLoading.collectAsState()
    // Seeded once from the user at first composition. Since the remember has no key, a user that
    // arrives later does not refill the field, and a null user starts it empty.
    val nicknameText = remember { mutableStateOf(user?.nickname.orEmpty()) }
    val snackbarMessage = remember { mutableStateOf("") }
    val snackbarHostState = remember { SnackbarHostState() }
    // A null uri means the picker was cancelled, and nothing is uploaded. Both upload callbacks
    // receive snackbarMessage.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) vm.uploadAvatar(uri, SaveSuccessCallback(snackbarMessage), SaveErrorCallback(snackbarMessage))
    }
    // Keyed on the text. A non-empty message is shown, showSnackbar suspends until the bar goes
    // away, and the message is then reset to empty. An unchanged key would not restart the effect,
    // so the reset is what lets the same text show again later.
    LaunchedEffect(snackbarMessage.value) {
        if (snackbarMessage.value.isNotEmpty()) {
            snackbarHostState.showSnackbar(snackbarMessage.value)
            snackbarMessage.value = ""
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("编辑资料") },
                navigationIcon = NavigationIconContent(onBack),
                actions = TopBarActions(vm, nicknameText, snackbarMessage, isLoading),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier.size(88.dp).clip(CircleShape).background(primary.copy(alpha = 0.12f)).clickable(onClick = PickImageAction(imagePicker)),
                contentAlignment = Alignment.Center,
            ) {
                val avatar = user?.avatar
                // With no avatar, the circle shows the first character of the display name, or
                // nothing when the user is null.
                if (avatar.isNullOrEmpty()) {
                    Text(user?.getDisplayName()?.take(1).orEmpty(), color = primary)
                } else {
                    AsyncImage(model = avatar, contentDescription = "头像", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                }
            }
            Text("点击更换头像", Modifier.padding(top = 8.dp, bottom = 16.dp), color = textSecondary)
            // The field content shares nicknameText with TopBarActions, which is how the save
            // button sees the typed nickname.
            Column(Modifier.fillMaxWidth(), content = NicknameFieldContent(nicknameText))
        }
    }
}
