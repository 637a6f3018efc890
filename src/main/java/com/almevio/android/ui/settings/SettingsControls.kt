/*
 * Controls of the calendar sync settings: a row with a switch, the wide icon button, the small
 * selectable pill, the text styles they use (AppType) and the four-value tuple the result card
 * destructures.
 */
package com.almevio.android.ui.settings

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Being a data class gives it component1 to component4, so callers can destructure it as val (a,
 * b, c, d) = quad. Equality and copy cover all four fields.
 */
data class Quadruple<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)

object AppType {
    /**
     * This is one shared instance, built once with the object and reused by every
     * SettingsItemSwitch title.
     */
    val settingsItemTitle = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium, color = Color(0xFF1A1A1A))

    /**
     * It sets only size and colour. Weight and font family stay unset, so they come from the
     * Text's defaults.
     */
    fun satoshi(size: TextUnit, color: Color = Color(0xFF1A1A1A)) = TextStyle(fontSize = size, color = color)
}

@Composable
fun SettingsItemSwitch(
    title: String,
    subtitle: String?,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The Column's weight(1f) takes the width left after the Switch. A long title then wraps
    // instead of pushing the Switch off the row.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = AppType.settingsItemTitle)
            // A null subtitle draws no second line. An empty string still adds an empty Text.
            if (subtitle != null) Text(subtitle, style = AppType.satoshi(12.sp, Color(0xFF8E8E93)))
        }
        // Only the Switch takes taps, not the row. It always shows checked as passed in, so the
        // caller must store the value given to onCheckedChange or the Switch will not move.
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

@Composable
fun PushButton(text: String, onClick: () -> Unit, @DrawableRes iconRes: Int, modifier: Modifier = Modifier) {
    // The caller's modifier comes before the 12dp padding. The padding therefore lies inside
    // whatever size the caller sets, around the drawn button.
    Button(onClick = onClick, modifier = modifier.padding(12.dp), shape = RoundedCornerShape(12.dp)) {
        // There is no content description because the Text beside the icon labels the button.
        Icon(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text)
    }
}

@Composable
fun SmallPillButton(text: String, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) is a percentage and gives fully rounded ends. The selected flag swaps
    // both the container colour and the content colour.
    TextButton(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.textButtonColors(
            containerColor = if (selected) Color(0xFF1A1A1A) else Color(0xFFF0F0F0),
            contentColor = if (selected) Color.White else Color(0xFF535057),
        ),
    ) {
        Text(text, fontSize = 13.sp)
    }
}
