/*
 * Provides a RowScope content lambda for a button that shows "切换" (switch) in the default weight.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val SwitchButtonLabel: @Composable RowScope.() -> Unit = {
    Text("切换")
}
