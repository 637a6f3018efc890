package com.almevio.android.ui.login

import androidx.compose.runtime.Composable

// 显示登录界面
internal val LoginScreenLambda3: @Composable () -> Unit = {
    LoginScreen()
}
