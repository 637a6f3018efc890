/*
 * Renders a compact menu-item label as small, medium-weight text, colored with the theme's
 * onSurface so it follows the active color scheme.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
@Suppress("FunctionName")
internal fun MenuItemLabel(text: String) {
      // The padding sits on the Text's own modifier, so callers get the spacing without a wrapper.
      Text(
        text = text, 
        fontSize = 10.sp, 
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), 
        fontWeight = FontWeight.Medium, 
        color = MaterialTheme.colorScheme.onSurface
      )
    }
