/*
 * Lazy list item that shows MobileErrorCard with the given message and retry callback; the item
 * scope is not used.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class MobileOrdersErrorItem(private val message: String, private val onRetry: () -> Unit) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    MobileErrorCard(message, onRetry)
  }
}
