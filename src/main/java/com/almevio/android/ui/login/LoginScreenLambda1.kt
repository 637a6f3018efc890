package com.almevio.android.ui.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// 登录界面的输入框占位符（验证码）
internal val LoginScreenLambda1: @Composable () -> Unit = {
    Text(
        text = "请输入验证码",
        color = Color.Gray.copy(alpha = 0.5f),
        fontSize = 14.sp,
    )
}
