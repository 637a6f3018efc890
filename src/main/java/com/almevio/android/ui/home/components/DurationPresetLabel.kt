/*
 * Draws the fixed duration label in small 11sp text, called as content inside a RowScope.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class DurationPresetLabel(
    private val duration: String
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(duration, fontSize = 11.sp)
    }
}
