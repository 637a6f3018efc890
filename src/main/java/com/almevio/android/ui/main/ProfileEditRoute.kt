/*
 * Builds the profile-edit destination from a settings view model, a one-time load effect, and the
 * edit screen with a back callback.
 */
package com.almevio.android.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.almevio.android.ui.profile.ProfileEditScreen
import com.almevio.android.viewmodel.SettingsViewModel

/**
 * ProfileEdit composable 路由：先解析 SettingsViewModel，再发 LaunchedEffect，
 * 最后渲染 `ProfileEditScreen`（返回时 popBackStack）。
 */
internal class ProfileEditRoute(private val navController: NavHostController) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // viewModel() resolves the instance from the current ViewModelStoreOwner, so it survives
    // recomposition.
    val vm: SettingsViewModel = viewModel()
    // The Unit key makes the effect run once when this route enters composition, and it is
    // cancelled when the route leaves.
    LaunchedEffect(Unit) { refreshProfileFromServer(vm) }
    ProfileEditScreen(vm, ProfileEditPopBack(navController))
  }
}
