/*
 * Provides a RowScope lambda for a button's content that shows "移除" (remove) in semibold, the same
 * word RemoveIcon uses as its description.
 */
package com.almevio.android.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val RemoveButtonLabel: @Composable RowScope.() -> Unit = {
    Text("移除", fontWeight = FontWeight.SemiBold)
}
