/*
 * Composable content for a family card's root badge that shows the root node's child count. It
 * receives the composer and change flags directly. It skips its group when allowed and otherwise
 * emits one Text inside optional trace events.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class TagFamilyRootCountLabel(
    private val rootNode: TagNode,
    private val hasRootColor: Boolean,
    private val rootColor: Color,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Flags under mask 0b1011 equal to 0b0010 plus a skipping composer skip the label; 0b0011
        // masks to 0b0011, so the label is redrawn.
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
                            composer.skipToGroupEnd()
                        } else {
                                    if (isTraceInProgress()) {
                                                // The key and label here only tag this group in a
                                                // running trace.
                                                traceEventStart(
                                                            729250439,
                                                            changed,
                                                            -1,
                                                            "com.almevio.android.ui.tag.TagFamilyCard.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TagCardView.kt:121)",
                                                        )
                                    }
                                    Text(
                                                text = rootNode.childCount.toString(),
                                                fontSize = 11.sp,
                                                fontWeight = FontWeight.Medium,
                                                color = if (hasRootColor) {
                                                            rootColor
                                                        } else {
                                                            Color(0xFF6B7280)
                                                        },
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
