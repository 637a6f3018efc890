package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// "获取验证码"按钮的文字
internal val LoginScreenLambda2: @Composable RowScope.() -> Unit = {
    Text("获取验证码", fontSize = 12.sp, fontWeight = FontWeight.Medium)
}
