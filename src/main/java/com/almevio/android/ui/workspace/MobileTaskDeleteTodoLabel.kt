package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MobileTaskDeleteTodoLabel(
    private val colors: ColorScheme
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            "删除这个待办",
            color = colors.error,
            fontSize = miniSp(27)
        )
    }
}
