/*
 * Composable content for a button row that renders its fixed string as a single Text.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TextButtonLabel(
    private val text: String
) {
    @Composable
    fun invoke(scope: RowScope) {
        Text(text)
    }
}
