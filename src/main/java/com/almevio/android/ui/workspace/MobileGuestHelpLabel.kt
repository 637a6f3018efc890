/*
 * Composable row-content lambda that draws the help entry's fixed Chinese label as Text, tinted
 * with the ink color given at construction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class MobileGuestHelpLabel(
    private val ink: Color,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        scope: RowScope,
    ) {
        Text(text = "使用指南", color = ink)
    }
}
