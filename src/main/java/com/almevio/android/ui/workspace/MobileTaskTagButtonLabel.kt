/*
 * Renders bold label text for a button's row content, showing the in-progress text while saving
 * and the confirm text otherwise.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class MobileTaskTagButtonLabel(
    private val saving: Boolean,
) {
  @Composable
  operator fun RowScope.invoke() {
    Text(if (saving) "保存中…" else "确认标签", fontWeight = FontWeight.Bold)
  }
}
