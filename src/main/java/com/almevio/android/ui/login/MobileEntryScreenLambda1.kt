package com.almevio.android.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// 取消按钮文字
internal val MobileEntryScreenLambda1: @Composable RowScope.() -> Unit = {
    androidx.compose.material3.Text("取消")
}
