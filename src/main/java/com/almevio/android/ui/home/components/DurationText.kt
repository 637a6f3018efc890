/*
 * Displays a duration label as 12 sp text; as a RowScope extension it can only be called inside a
 * Row.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.DurationText(duration: String) {
    Text(
        text = duration,
        fontSize = 12.sp
    )
}
