/*
 * Supplies RowScope content with an unstyled cancel label, which takes its color and size from the
 * enclosing slot.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.TextInputBottomSheetLambda11() {
    Text("取消")
}
