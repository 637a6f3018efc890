/*
 * Renders an icon button that draws BackIcon and calls the navigate-back callback when tapped.
 */
package com.almevio.android.ui.account

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

import kotlin.Unit

internal class NavigateBackIconContent(private val onNavigateBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onNavigateBack,
            content = BackIcon,
        )
    }
}
