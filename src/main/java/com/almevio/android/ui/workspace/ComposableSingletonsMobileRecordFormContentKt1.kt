package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// 空内容，不绘制任何东西。
internal val emptyColumnContent: @Composable ColumnScope.() -> Unit = {}
