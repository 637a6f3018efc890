/*
 * Draws the outlined left-chevron icon, with the Chinese for "previous day" as its screen-reader
 * description.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable private fun PreviousDayIcon() { Icon(Icons.Outlined.ChevronLeft, "前一天") }
