/*
 * Renders an informational message as a full-width line in the theme's primary colour, laid out
 * exactly like the error text and differing only in colour.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileAuthPrimaryText(
    private val text: String,
    private val colors: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        // Padding sits inside the full width, so the text wraps within the row minus 20dp of
        // horizontal padding.
        Text(
            text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            color = colors.primary,
            fontSize = 12.sp,
        )
    }
}
