/*
 * Renders the bold heading that sits above the coach's suggested actions inside a lazy-list item.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Recommendation title with the number of suggested actions. */
internal class CoachResultTitle(
    private val result: TagCoachResult,
    private val colors: ColorScheme,
) {
    @Composable
    operator fun invoke(item: LazyItemScope): Unit {
            with(item) {
                // The count is read from result.actions on each composition, so an empty list
                // shows zero instead of hiding the heading.
                Text(
                    "推荐优化方案（共 ${result.actions.size} 条）",
                    color = colors.onSurfaceVariant,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

}
