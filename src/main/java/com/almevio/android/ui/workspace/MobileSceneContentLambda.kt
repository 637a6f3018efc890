/*
 * Turns a MobileSceneState snapshot into the rows of a lazy vertical grid. A full-width header
 * always comes first. Full-width loading and error rows follow when present. Once loaded, step 0
 * shows a grid of scene choices and step 1 shows tag chips taken from the selected scenes. User
 * actions leave only through the onRetry, onChoose and onTag callbacks.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class MobileSceneContentLambda(
    private val state: MobileSceneState,
    private val onRetry: () -> Unit,
    private val onChoose: (String) -> Unit,
    private val onTag: (String) -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyVerticalGrid: LazyGridScope) {
        lazyVerticalGrid.item(
            key = null,
            contentType = null,
            span = { GridItemSpan(maxLineSpan) },
            content = { MobileSceneHeader(state) },
        )
        // The loading and error rows are separate checks, so both can appear under the header at
        // once.
        if (state.loading) lazyVerticalGrid.item(
            key = null,
            contentType = null,
            span = { GridItemSpan(maxLineSpan) },
            content = { MobileSceneLoading() },
        )
        state.error?.let { error -> lazyVerticalGrid.item(
            key = null,
            contentType = null,
            span = { GridItemSpan(maxLineSpan) },
            content = { MobileSceneError(error, onRetry) },
        ) }
        // Scene cards are keyed by id, and clicks on them are disabled while state.saving is true.
        if (state.loaded && state.step == 0) lazyVerticalGrid.items(
            items = MobileSocialRules.scenes,
            key = { it.id },
        ) { choice ->
            val selected = choice.id in state.selected
            Surface(
                onClick = { onChoose(choice.id) },
                enabled = !state.saving,
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(if (selected) 2.dp else 0.dp, if (selected) MaterialTheme.colorScheme.primary else Color.Transparent),
            ) {
                MobileSceneChoiceContent(choice, selected)
            }
        }
        if (state.loaded && state.step == 1) {
            val tags = MobileSocialRules.tags(state.selected)
            // The items call below still runs on an empty list, so the notice is the only row
            // after the header.
            if (tags.isEmpty()) lazyVerticalGrid.item(
                key = null,
                contentType = null,
                span = { GridItemSpan(maxLineSpan) },
                content = { MobileSceneNoTags() },
            )
            lazyVerticalGrid.items(
                items = tags,
            ) { tag ->
                val defaulted = strings(state.data, "customTags").contains(tag); val selected = defaulted || tag in state.tags
                FilterChip(
                    selected = selected,
                    onClick = remember(onTag, tag) { { onTag(tag) } },
                    label = { MobileSceneTagLabel(defaulted, tag) },
                    enabled = !defaulted && !state.saving,
                )
            }
        }
    }
}
