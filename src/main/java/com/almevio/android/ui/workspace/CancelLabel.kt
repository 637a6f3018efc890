/*
 * Shows the Chinese for "cancel" at 12 sp, held to a single line, within a RowScope.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable internal fun RowScope.CancelLabel() { Text("取消", fontSize = 12.sp, maxLines = 1) }
