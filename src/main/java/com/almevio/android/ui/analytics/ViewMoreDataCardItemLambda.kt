/*
 * Keeps one composable lambda, created once, for a lazy list item that draws ViewMoreDataCard with
 * no arguments.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ViewMoreDataCardItemLambda {
  val viewMoreDataCard: @Composable LazyItemScope.() -> Unit = @Composable {
    ViewMoreDataCard()
  }
}
