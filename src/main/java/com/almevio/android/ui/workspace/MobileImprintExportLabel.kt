/*
 * Content lambda for an export button: a small, bold, primary-colored label. Its own padding sets
 * how far any enclosing surface extends around the text.
 */
package com.almevio.android.ui.workspace

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileImprintExportLabel(
    private val colors: ColorScheme
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        Text("导出", Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = colors.primary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
