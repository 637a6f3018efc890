/*
 * Renders a back-arrow icon button that forwards taps to the supplied callback. The auto-mirrored
 * icon flips direction in right-to-left layouts.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackIconButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "后退")
        }
    }
}
