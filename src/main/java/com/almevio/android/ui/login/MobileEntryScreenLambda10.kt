package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// 发送重置邮件按钮
internal val MobileEntryScreenLambda10: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text(
        "发送重置邮件",
        fontWeight = FontWeight.Bold
    )
}
