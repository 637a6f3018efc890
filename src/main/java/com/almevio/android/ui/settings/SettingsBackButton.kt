/*
 * Wraps a back-arrow icon button in a class that implements a composable function type, so it can
 * be passed anywhere a composable lambda is expected. Tapping the button calls the onNavigateBack
 * callback supplied by the caller.
 */
package com.almevio.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * 返回按钮
 */
private class SettingsBackButton(
    val onNavigateBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        IconButton(
            onClick = onNavigateBack,
            content = {
                Icon(Icons.Default.ArrowBack, contentDescription = "返回")
            }
        )
    }
}
