/*
 * Shows a bare multiplication sign "×" as a compact label inside a RowScope, with default styling.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable private fun RowScope.TimesLabel() { Text("×") }
