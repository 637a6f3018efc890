/*
 * Holds a no-argument composable lambda that shows the semibold heading "切换账号" (switch account)
 * for a plain composable slot.
 */
package com.almevio.android.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val SwitchAccountTitle = @Composable {
    Text("切换账号", fontWeight = FontWeight.SemiBold)
}
