/*
 * Lazy list item content that shows one card holding all the standalone tags and forwards the edit
 * and delete callbacks to it. It either skips its group or draws the card, wrapped in trace events
 * while a trace is running.
 */
package com.almevio.android.ui.tag

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.almevio.android.data.model.TagInfo

private class TagCardModeStandaloneItem(
    private val standalone: List<TagNode>,
    private val onEditClick: (TagInfo) -> Unit,
    private val onDeleteClick: (TagInfo) -> Unit,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skipping needs the flags under mask 0x51 to equal 0x10 and the composer to allow it; for
        // example, 0x10 can skip, while 0x11 or 0x50 always draws.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
                            composer.skipToGroupEnd()
                        } else {
                                    if (isTraceInProgress()) {
                                                traceEventStart(
                                                            1606940815,
                                                            changed,
                                                            -1,
                                                            "com.almevio.android.ui.tag.TagCardModeView.<anonymous>.<anonymous> (TagCardView.kt:53)",
                                                        )
                                    }
                                    // The whole standalone list goes to a single card, so its tags
                                    // are not split into separate lazy items here.
                                    StandaloneTagsCard(
                                                tags = standalone,
                                                onEditClick = onEditClick,
                                                onDeleteClick = onDeleteClick,
                                            )
                                    if (isTraceInProgress()) {
                                                traceEventEnd()
                                    }
                        }
    }
}
