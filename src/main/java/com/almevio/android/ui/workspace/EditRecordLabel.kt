/*
 * Shows the Chinese for "edit record" as a label that can only be called within a RowScope.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.EditRecordLabel() { Text("编辑记录") }
