/*
 * Renders one dropdown item per extra insights period, colouring the selected key with the primary
 * colour and bolding keys found in the vip set. A click reports the key, then closes the menu by
 * clearing the shared state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

// Dropdown content of the insights period bar: one item per extra period.
@Composable
internal fun ColumnScope.MobileInsightsPeriodMenu(menu: MutableState<Boolean>, onPick: (String) -> Unit, selected: String, primaryColor: Color) {
  // Items appear in the iteration order of more, each destructured into key and label.
  MobileInsightsExtras.more.forEach { (key, label) ->
    val vip = MobileInsightsExtras.vip.contains(key)
    // Color.Unspecified and a null weight make unselected, non-vip items fall back to the
    // surrounding text style.
    DropdownMenuItem(
      text = {
        Text(
          text = label,
          color = if (key == selected) primaryColor else Color.Unspecified,
          fontWeight = if (vip) FontWeight.Bold else null
        )
      },
      onClick = {
        onPick(key)
        menu.value = false
      }
    )
  }
}
