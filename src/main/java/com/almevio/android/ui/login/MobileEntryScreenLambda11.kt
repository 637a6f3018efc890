package com.almevio.android.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// 找回密码标题
internal val MobileEntryScreenLambda11: @Composable () -> Unit = {
    androidx.compose.material3.Text(
        "找回密码",
        fontWeight = FontWeight.Bold
    )
}
