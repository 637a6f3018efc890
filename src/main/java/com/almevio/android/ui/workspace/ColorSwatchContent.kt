/*
 * Composable that draws one color sample, using libraryColor to turn the hex string into its fill.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class ColorSwatchContent(
    private val hex: String,
) {
    @Composable
    operator fun invoke() {
        // The 18dp corner radius is half of the 36dp size, which makes the box a circle; changing
        // one value without the other changes the shape.
        Box(
            modifier = Modifier
                .size(36.dp)
                .background(libraryColor(hex), RoundedCornerShape(18.dp)),
        )
    }
}
