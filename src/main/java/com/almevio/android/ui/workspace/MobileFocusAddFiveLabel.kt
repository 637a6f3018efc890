/*
 * Supplies the add-five-minutes button's label as RowScope content tinted with ink, matching the
 * other focus button labels.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun mobileFocusAddFiveLabel(
    ink: Color,
): @Composable RowScope.() -> Unit = {
                    Text("+5 分钟", color = ink)
                }
