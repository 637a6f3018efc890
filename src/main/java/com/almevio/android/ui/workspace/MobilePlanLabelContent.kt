/*
 * Turns a fixed string into composable content that shows it as one Material Text.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class MobilePlanLabelContent(private val label: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label)
    }
}
