package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

// 服务协议链接
internal val MobileEntryScreenLambda15: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text("服务协议", style = MaterialTheme.typography.bodySmall)
}
