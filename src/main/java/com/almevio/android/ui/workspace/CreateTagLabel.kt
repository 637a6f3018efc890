/*
 * Shows the label for a "create and select" option. The label is a hash followed by the query
 * after MobileTaskTagRules.path has processed it, shown in the theme's primary colour at 13 sp.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

private class CreateTagLabel(
    private val query: String,
    private val colors: ColorScheme
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
            Text(
                text = "新建并选择 #${MobileTaskTagRules.path(query)}",
                color = colors.primary,
                fontSize = 13.sp
            )
    }
}
