package com.almevio.android.ui.me

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.SwitchLoginLabel(
    colors: ColorScheme,
) {
    Text(
        "切换登录",
        color = colors.primary,
        fontSize = 14.sp,
    )
}
