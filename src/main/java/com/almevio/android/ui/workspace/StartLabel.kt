/*
 * Shows the Chinese for "start doing" as a label that can only be called within a RowScope.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable internal fun RowScope.StartLabel() { Text("开始做") }
