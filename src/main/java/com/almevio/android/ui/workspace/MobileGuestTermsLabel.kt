/*
 * Composable row-content lambda that draws the terms entry's fixed Chinese label as Text, tinted
 * with the ink color given at construction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class MobileGuestTermsLabel(
    private val ink: Color,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(
        scope: RowScope,
    ) {
        Text(text = "服务协议", color = ink)
    }
}
