/*
 * Wraps a back-arrow icon button in a callable object, so a parent can hold it as a value and
 * invoke it within a composition; each tap forwards straight to onBack.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class MobileQuickManagerBackButton(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack,
            content = { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
        )
    }
}
