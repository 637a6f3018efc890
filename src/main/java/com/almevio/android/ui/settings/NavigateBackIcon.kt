/*
 * Packages a back-arrow icon button as a composable function object, for use wherever a composable
 * slot is expected.
 */
package com.almevio.android.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class NavigateBackIcon(
    private val onNavigateBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Clicks call the supplied callback directly; the null content description gives the icon
        // no spoken label.
        IconButton(
                onClick = onNavigateBack,
                content = {
                    Icon(Icons.Filled.ArrowBack, contentDescription = null)
                }
        )
    }
}
