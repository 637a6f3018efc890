package com.almevio.android.ui.main

import androidx.navigation.NavHostController
import com.almevio.android.ui.navigation.Screen

// ==================== 公开页相关 ====================
internal class PublicSectionPrivateFeedback(
    private val navController: NavHostController
) : () -> Unit { override fun invoke() = navController.navigate(Screen.PrivateFeedback.route) }
