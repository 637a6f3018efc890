/*
 * Draws a small text badge that prefixes the captured reminder string with a bell emoji, in the
 * primary color of the captured color scheme.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileTodoCardRemindBadge(
    private val remindBadge: String,
    private val colors: ColorScheme
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        val text = "🔔 " + remindBadge
        // The fixed dp padding and 10.5sp medium-weight text keep the badge compact, and sp sizing
        // scales with the user's font setting.
        Text(text, Modifier.padding(horizontal = 7.dp, vertical = 1.dp), color = colors.primary, fontSize = 10.5.sp, fontWeight = FontWeight.Medium)
    }
}
