/*
 * Pairs a screen with its label and with its unselected and selected icons.
 */
package com.almevio.android.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(val screen: Screen, val icon: ImageVector, val selectedIcon: ImageVector, val label: String)
