/*
 * Lays out archived tag names as pill-shaped chips that wrap onto new lines. Tapping a chip
 * invokes the callback with that chip's name. Chips appear in natural string order. They are
 * disabled until the library has loaded and while it is busy.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal class ArchivedTagsFlow(
    private val snapshot: MobileLibrarySnapshot,
    private val onAction: (String) -> Unit,
    private val state: MobileLibraryState,
    private val colors: ColorScheme,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * FlowRow is experimental layout API, so this opt-in is required for the code to compile.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke(scope: LazyItemScope) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // sorted() returns a new list, so the chip order does not depend on the stored
            // collection's order. An empty archive renders no chips.
            snapshot.account.archived.sorted().forEach { name ->
                val onClick: () -> Unit = remember(onAction, name) { ArchivedTagAction(onAction, name) }
                Surface(
                    onClick = onClick,
                    enabled = state.loaded && !state.busy,
                    shape = RoundedCornerShape(999.dp),
                    color = colors.surface.copy(alpha = 0.8f),
                    border = BorderStroke(0.5.dp, colors.outlineVariant),
                    content = { ArchivedTagLabel(colors, name)() },
                )
            }
        }
    }
}
