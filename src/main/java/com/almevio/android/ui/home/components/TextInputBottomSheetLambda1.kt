/*
 * Supplies RowScope content with a cancel label in the primary theme color at 16 sp, for a
 * row-shaped slot such as a button.
 */
package com.almevio.android.ui.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.theme.primary

@Composable
internal fun RowScope.TextInputBottomSheetLambda1() {
    Text("取消", color = primary, fontSize = 16.sp)
}
