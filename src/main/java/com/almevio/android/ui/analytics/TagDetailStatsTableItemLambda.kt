/*
 * Keeps one composable lambda, created once, for a lazy list item that draws TagDetailStatsTable
 * with no arguments.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object TagDetailStatsTableItemLambda {
  val tagDetailStatsTable: @Composable LazyItemScope.() -> Unit = @Composable {
    TagDetailStatsTable()
  }
}
