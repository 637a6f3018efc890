/*
 * Shows the Chinese for "add one more segment" at 11 sp, held to one line, inside a Row.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable private fun RowScope.AddSegmentLabel() { Text("再加一段", fontSize = 11.sp, maxLines = 1) }
