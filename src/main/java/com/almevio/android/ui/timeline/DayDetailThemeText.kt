/*
 * Renders a day's theme as a composable lambda object: text padded 12dp, in the theme's onSurface
 * color, at 14sp.
 */
package com.almevio.android.ui.timeline

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.viewmodel.DayDetailData

internal class DayDetailThemeText(
    private val dayData: DayDetailData
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // A null theme becomes empty text rather than skipping the Text, so the padded element is
        // still laid out.
        val s = dayData.dayTheme?.theme ?: ""
        Text(text = s, modifier = Modifier.padding(12.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
    }
}
