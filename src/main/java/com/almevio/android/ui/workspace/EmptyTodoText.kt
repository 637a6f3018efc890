/*
 * Supplies a lazy-list item with a single placeholder line, tinted with the scheme's
 * onSurfaceVariant colour, for a tag that has no entries yet.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class EmptyTodoText(
    private val scheme: ColorScheme,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
                Text("这个标签还没有流水", color = scheme.onSurfaceVariant)
    }
}
