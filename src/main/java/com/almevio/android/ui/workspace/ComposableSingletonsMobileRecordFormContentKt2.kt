package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// 重新加载按钮文字。
internal val reloadLabel: @Composable RowScope.() -> Unit = {
    Text("重新加载")
}
