package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

// 协议链接文字
internal val MobileEntryScreenLambda13: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text(
        "隐私政策",
        style = MaterialTheme.typography.bodySmall
    )
}
