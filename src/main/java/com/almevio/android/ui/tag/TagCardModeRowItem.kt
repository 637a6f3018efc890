/*
 * Lazy list item content that draws one tag family card for the item at a given index. It merges
 * the caller's change flags with the composer's own checks on scope and index into a dirty value.
 * It then either skips the group or renders the card, bracketed by trace events while tracing
 * runs.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.almevio.android.data.model.TagInfo

private class TagCardModeRowItem(
    private val items: List<Any>,
    private val onEditClick: (TagInfo) -> Unit,
    private val onDeleteClick: (TagInfo) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C145@6530L22:LazyDsl.kt#428nma")
        // dirty starts from the caller's flags and gains bits only for parameters whose bits the
        // caller left at zero.
        var dirty = changed
        if ((changed and 0b1110) == 0) {
                    // With the scope bits at zero the composer decides: 0b0100 means changed,
                    // 0b0010 unchanged; for example, changed 0 with the same scope and index gives
                    // dirty 0b00010010.
                    dirty = changed or if (composer.changed(scope)) 0b0100 else 0b0010
                }
                if ((changed and 0b01110000) == 0) {
                            dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
                }
                if ((dirty and 0b1011011011) == 0b0010010010 && composer.skipping) {
                            composer.skipToGroupEnd()
                        } else {
                                    if (isTraceInProgress()) {
                                                traceEventStart(
                                                            -632812321,
                                                            dirty,
                                                            -1,
                                                            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:144)",
                                                        )
                                    }
                                    TagFamilyCard(
                                                rootNode = items[index] as TagNode,
                                                onEditClick = onEditClick,
                                                onDeleteClick = onDeleteClick,
                                            )
                                    if (isTraceInProgress()) {
                                                traceEventEnd()
                                    }
                        }
    }
}
