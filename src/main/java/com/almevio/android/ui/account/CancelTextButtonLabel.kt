/*
 * Provides a RowScope content lambda showing "取消" (cancel); it is identical to CancelButtonLabel
 * but kept as a separate value.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val CancelTextButtonLabel: @Composable RowScope.() -> Unit = {
    Text("取消")
}
