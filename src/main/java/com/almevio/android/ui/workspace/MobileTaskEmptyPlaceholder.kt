/*
 * Shows a fixed empty-state message as a lazy list item. The message sits inside a rounded card
 * with a transparent fill and a 1 dp outline in the theme's outlineVariant colour.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.MobileTaskEmptyPlaceholder(colors: ColorScheme) {
    // With a transparent fill, only the border marks out the card against whatever lies behind it.
    Surface(
        shape = RoundedCornerShape(miniDp(30)), color = Color.Transparent,
        border = BorderStroke(1.dp, colors.outlineVariant)
    ) {
        // fillMaxWidth on the text stretches the card across the item, whatever the message
        // length.
        Text(
            "这里还没有待办", Modifier.fillMaxWidth()
                .padding(horizontal = miniDp(30), vertical = miniDp(36)),
            color = colors.onSurfaceVariant, fontSize = miniSp(26)
        )
    }
}
