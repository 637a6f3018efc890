package com.almevio.android.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

// 答案输入框占位符
internal val LoginScreenWithViewModelLambda1: @Composable () -> Unit = {
    androidx.compose.material3.Text(
        text = "请输入答案",
        color = androidx.compose.ui.graphics.Color(0xFFBBBBBB),
        fontSize = 14.sp
    )
}
