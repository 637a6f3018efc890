/*
 * Shows the Chinese for "set end to 24:00" at 11 sp on one line; the expression body returns
 * Text's Unit.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable private fun RowScope.EndAtMidnightLabel() = Text("结束设为24:00", fontSize = 11.sp, maxLines = 1)
