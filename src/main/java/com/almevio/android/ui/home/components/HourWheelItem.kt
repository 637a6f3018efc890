/*
 * Draws one row of an hour wheel list. Each hour shows as two digits, centred in a full-width cell
 * 40dp tall. The row equal to the selected hour is drawn larger, bold and in the Primary colour,
 * and every other row uses the theme's onSurfaceVariant.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.Primary

internal class HourWheelItem(
    private val selectedHour: Int
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, hour: Int) {
        // The selected hour is fixed when the object is built, so moving the highlight takes a new
        // instance.
        val isSelected = hour == selectedHour
        // %02d pads single digits, so 7 shows as "07". wrapContentHeight after the fixed height
        // centres the text vertically within the 40dp row.
        Text(
            text = String.format("%02d", hour),
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .wrapContentHeight(),
            color = if (isSelected) Primary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = if (isSelected) 24.sp else 18.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}
