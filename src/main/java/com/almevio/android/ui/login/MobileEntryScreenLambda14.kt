package com.almevio.android.ui.login

import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable

// 数据处理与第三方说明图标
internal val MobileEntryScreenLambda14: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        androidx.compose.material.icons.Icons.Outlined.Info, "数据处理与第三方说明"
    )
}
