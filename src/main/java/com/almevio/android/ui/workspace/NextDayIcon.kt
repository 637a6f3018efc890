/*
 * Draws the outlined right-chevron icon, with the Chinese for "next day" as its screen-reader
 * description.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable private fun NextDayIcon() { Icon(Icons.Outlined.ChevronRight, "后一天") }
