/*
 * Fills a lazy list with two labelled groups: a calendar section, then a rounded card of record
 * tools. An instance serves as the list's content lambda, and each click callback goes unchanged
 * to the section that shows its control.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.unit.dp

internal class MobileToolsListContent(
  private val onCalendar: () -> Unit,
  private val onInbox: () -> Unit,
  private val onImprint: () -> Unit,
  private val onQuick: () -> Unit,
  private val onTags: () -> Unit,
  private val onSettings: () -> Unit,
  private val onHistory: () -> Unit,
  private val onNative: () -> Unit,
) : (LazyListScope) -> Unit {
  /**
   * Each item call appends one row in call order, so each label must come before its section to
   * sit above it.
   */
  override fun invoke(lazyColumn: LazyListScope) {
    lazyColumn.item { MiniSectionLabel(text = "时间工具") }
    lazyColumn.item { MobileToolsCalendarSection(onCalendar, onInbox, onImprint) }
    lazyColumn.item { MiniSectionLabel(text = "记录工具") }
    lazyColumn.item {
      // The card is rounded to 20dp and filled with the theme's surface colour.
      Surface(
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface,
      ) { MobileToolsSurfaceContent(onQuick, onTags, onSettings, onHistory, onNative) }
    }
  }
}
