/*
 * Holds a single shared heading in bold 14 sp text.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsMobileCommunityScreen10 {
    /**
     * The LazyItemScope receiver lets this be passed straight to a lazy list item, although the
     * text never uses the scope.
     */
    @JvmField
    val commentsHeading: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "评论",
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
