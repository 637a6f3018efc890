/*
 * Supplies the abandon button's label as RowScope content, tinted with ink, so it fits a Material
 * button's content slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun mobileFocusAbandonLabel(
    ink: Color,
): @Composable RowScope.() -> Unit = {
            Text("放弃", color = ink)
        }
