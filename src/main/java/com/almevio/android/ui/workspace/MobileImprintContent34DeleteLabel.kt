/*
 * Returns a RowScope content lambda that shows the delete label in bold using the scheme's error
 * color, for a button's content slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal fun MobileImprintContent34DeleteLabel(
    colors: ColorScheme,
): @Composable RowScope.() -> Unit = {
        Text("删除", color = colors.error, fontWeight = FontWeight.Bold)
                        }
