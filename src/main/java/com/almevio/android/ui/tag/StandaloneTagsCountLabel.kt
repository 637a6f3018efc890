/*
 * Composable content that draws a small padded count of the tags it holds. It receives the
 * composer and change flags directly. It then either skips its group or emits one Text, wrapped in
 * trace events only while a trace is running.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class StandaloneTagsCountLabel(
    private val tags: List<TagNode>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Skip only when the change flags masked by 0b1011 equal 0b0010 and the composer allows
        // skipping; for example, flags 0b0011 mask to 0b0011, so the label is drawn even if
        // nothing else changed.
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
                            composer.skipToGroupEnd()
                        } else {
                                    if (isTraceInProgress()) {
                                                // The key and label here only tag this group in a
                                                // running trace.
                                                traceEventStart(
                                                            -1786533935,
                                                            changed,
                                                            -1,
                                                            "com.almevio.android.ui.tag.StandaloneTagsCard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TagCardView.kt:326)",
                                                        )
                                    }
                                    // The number is the list size, so an empty list shows 0 and
                                    // three tags show 3; font size, color and padding are fixed.
                                    Text(
                                                text = tags.size.toString(),
                                                fontSize = 11.sp,
                                                color = Color(0xFF9CA3AF),
                                                modifier = Modifier.padding(
                                                        horizontal = 7.dp,
                                                        vertical = 2.dp,
                                                    ),
                                            )
                                    if (isTraceInProgress()) {
                                                traceEventEnd()
                                    }
                        }
    }
}
