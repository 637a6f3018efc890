/*
 * Holds one fixed composable lambda, a cancel text in the theme's muted onSurfaceVariant color, as
 * a value on a singleton object so every caller reuses the same instance.
 */
@file:Suppress("unused")

package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$CreateTodoBottomSheetKt` {

    /**
     * The RowScope receiver lets it be passed where a row-scoped content slot is expected, such as
     * Material3 button content.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消",
            fontSize = 15.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
