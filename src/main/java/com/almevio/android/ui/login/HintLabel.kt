/*
 * Draws the short focus hint in the theme's primary color with the labelMedium style, padded so it
 * sits apart from its neighbours.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 提示文字 — "专注当下，印记会自然形成"
 */
internal object HintLabel {
    @Composable
    operator fun invoke() {
        // The padding is on the Text itself, so it adds 12dp on the left and right and 8dp on the
        // top and bottom inside whatever container holds it.
        Text(
            text = "专注当下，印记会自然形成",
            modifier = Modifier.padding(
                horizontal = 12.dp,
                vertical = 8.dp
            ),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
