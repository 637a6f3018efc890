/*
 * Draws a three-option tag ranking selector and reports taps through onSelect with the chosen
 * option's key. Each option is compared with selected to pick its highlight, and every option
 * stops taking taps while saving is true. No state is kept here, so the caller must pass the new
 * key back as selected to move the highlight.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileTaskTagRankRow(
    private val selected: String,
    private val colors: ColorScheme,
    private val saving: Boolean,
    private val onSelect: (String) -> Unit,
) {
  @Composable
  operator fun invoke() {
    Row(
        Modifier.padding(2.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
      // Each pair is the key sent to onSelect and the label shown; a selected value matching none
      // of the keys leaves every option unhighlighted.
      listOf(
              "all" to "全部",
              "frequent" to "常用",
              "recent" to "最近",
          )
          .forEach { (value, label) ->
            val active = selected == value
            // Clip comes first so the fill and ripple follow the rounded shape; padding comes
            // after clickable so the touch area includes it.
            Box(
                Modifier.clip(RoundedCornerShape(8.dp))
                    .background(if (active) colors.surface else Color.Transparent)
                    .clickable(enabled = !saving) { onSelect(value) }
                    .padding(horizontal = 11.dp, vertical = 5.dp),
                contentAlignment = Alignment.TopStart,
            ) {
              Text(
                  label,
                  color = if (active) colors.primary else colors.onSurfaceVariant,
                  fontSize = 12.sp,
                  fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
              )
            }
          }
    }
  }
}
