/*
 * Draws one auth method tab's caption, marking the selected tab through colour and weight while
 * every tab keeps the same font size, padding and centred alignment.
 */
package com.almevio.android.ui.login

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileAuthLabel(
    private val on: Boolean,
    private val colors: ColorScheme,
    private val label: String,
) {
    @Composable
    operator fun invoke() {
        // When on, the caption is primary-coloured and bold; otherwise it falls back to
        // onSurfaceVariant at medium weight, with 13sp size in both cases.
        Text(
            label,
            color = if (on) colors.primary else colors.onSurfaceVariant,
            fontSize = 13.sp,
            fontWeight = if (on) FontWeight.Bold else FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
            textAlign = TextAlign.Center,
        )
    }
}
