/*
 * Holds a no-argument composable lambda that shows the semibold heading "移除账号" (remove account),
 * so it fits any plain composable slot.
 */
package com.almevio.android.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val RemoveAccountTitle = @Composable {
    Text("移除账号", fontWeight = FontWeight.SemiBold)
}
