/*
 * Draws the next-month chevron, tinted primary when enabled and faded when the constructor flag
 * marks moving forward as disabled.
 */
package com.almevio.android.ui.home.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.almevio.android.ui.theme.primary

@Suppress("FunctionName")
internal class NextMonthIcon(
    private val isNextMonthDisabled: Boolean
) {
    /**
     * Not marked operator, so it must be called as invoke() by name, and only from inside a
     * composition.
     */
    @Composable
    fun invoke() {
      val chevronRight = Icons.Default.ChevronRight
      val tint = if (isNextMonthDisabled) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f) else primary
      Icon(
        imageVector = chevronRight, 
        contentDescription = "下个月", 
        tint = tint
      )
    }
}
