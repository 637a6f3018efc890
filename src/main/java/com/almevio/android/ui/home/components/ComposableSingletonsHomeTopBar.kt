/*
 * Provides one shared menu icon for a top bar, built once with the object and tinted with the
 * theme's primary value.
 */
package com.almevio.android.ui.home.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.almevio.android.ui.theme.primary

internal object ComposableSingletonsHomeTopBar {

    internal val menuIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Menu, contentDescription = "菜单", tint = primary)
    }
}
