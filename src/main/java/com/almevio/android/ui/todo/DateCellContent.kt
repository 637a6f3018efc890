/*
 * Draws one day cell as a column with a weekday label above the day-of-month number. A zero offset
 * shows a fixed label in place of the weekday, and the selected cell switches both texts to white.
 */
package com.almevio.android.ui.todo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.almevio.android.ui.workspace.miniDp
import com.almevio.android.ui.workspace.miniSp
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
private fun DateCell(offset: Int, date: String, selected: Boolean, colors: ColorScheme) {
    Column(
        Modifier.padding(vertical = miniDp(14)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        val label = if (offset == 0) {
            "今天"
        } else {
            // "EE" with the Chinese locale gives the short weekday name for the parsed day.
            val fmt = SimpleDateFormat("EE", Locale.SIMPLIFIED_CHINESE)
            // The date must be in yyyy-MM-dd form, or parse throws before anything is drawn.
            fmt.format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)!!)
        }
        Text(
            label,
            color = if (selected) Color.White.copy(alpha = 0.8f) else colors.onSurfaceVariant,
            fontSize = miniSp(21),
        )
        Text(
            date.takeLast(2).toInt().toString(),
            color = if (selected) Color.White else colors.onSurface,
            fontSize = miniSp(31),
            fontWeight = FontWeight.Bold,
        )
    }
}
