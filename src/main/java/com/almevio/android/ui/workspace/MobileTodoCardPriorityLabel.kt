/*
 * Renders a bold one-character priority label in the given tint, with padding and font size taken
 * from miniDp and miniSp.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class MobileTodoCardPriorityLabel(
    private val priority: Int,
    private val tint: Color
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // priority must be 0, 1 or 2, indexing the three labels in order; any other value throws
        // IndexOutOfBoundsException.
        val label = listOf("高", "中", "低")[priority]
        Text(label, Modifier.padding(horizontal = miniDp(16), vertical = miniDp(6)), color = tint, fontSize = miniSp(21), fontWeight = FontWeight.Bold)
    }
}
