/*
 * Renders an error message as a full-width line in the theme's error colour, sized and padded to
 * match the primary-coloured message text.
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

internal class MobileAuthErrorText(
    private val text: String,
    private val colors: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        // An empty string still occupies a padded line, so callers decide whether to show this at
        // all.
        Text(
            text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            color = colors.error,
            fontSize = 12.sp,
        )
    }
}
