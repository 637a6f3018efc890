/*
 * Returns a RowScope content lambda that shows the cancel label in the onSurfaceVariant color,
 * without the bold weight the delete label uses.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal fun MobileImprintContent34CancelLabel(
    colors: ColorScheme,
): @Composable RowScope.() -> Unit = {
        Text("取消", color = colors.onSurfaceVariant)
                        }
