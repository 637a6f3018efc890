/*
 * Shows a menu item name as Text on a single line.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class MenuItemTitleText(private val name: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Newlines become spaces, so "a\nb" displays as "a b".
        Text(name.replace('\n', ' '))
    }
}
