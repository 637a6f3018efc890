package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

// ==================== 帮助相关 ====================
internal class PublicHelpNativeHelp(
    private val navController: NavHostController
) : () -> Unit { override fun invoke() = navController.navigate(Screen.NativeHelp.route) }
