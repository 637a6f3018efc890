/*
 * Supplies the repeat button's label as RowScope content tinted with ink, for use inside a
 * Material button slot.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun mobileFocusRepeatLabel(
    ink: Color,
): @Composable RowScope.() -> Unit = {
                    Text("再来一次", color = ink)
                }
