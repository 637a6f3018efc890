package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

// ==================== 帮助相关 ====================
internal class PublicHelpPrivateFeedback(
    private val navController: NavHostController
) : () -> Unit { override fun invoke() = navController.navigate(Screen.PrivateFeedback.route) }
