/*
 * Renders the inside of a task tag chip: the tag after a hash sign, followed by a small close
 * icon. Only text and icon are drawn, with no click handling, and both are white, so the caller
 * must supply a contrasting background and any tap behaviour.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileTaskTagChip(
    private val tag: String,
) {
  @Composable
  operator fun invoke() {
    Row(Modifier.padding(horizontal = 9.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
      // Long tags stay on one line and end in an ellipsis when the width is limited.
      Text("#${tag}", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
      // The icon has a content description for accessibility and a slightly translucent tint.
      Icon(Icons.Outlined.Close, "移除", Modifier.size(12.dp), tint = Color.White.copy(alpha = .85f))
    }
  }
}
