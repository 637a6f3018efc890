/*
 * Draws the extra-bold 15sp heading text of the FAQ section as a lazy-list item, using the
 * scheme's onSurface color.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MobileMemberFaqTitle(
    private val colors: androidx.compose.material3.ColorScheme,
) {
    /**
     * The 4dp top padding separates the heading from whatever item comes before it in the list.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Text("常见问题", Modifier.padding(top = 4.dp), color = colors.onSurface, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
    }
}
