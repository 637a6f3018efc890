/*
 * Renders the dialog's extra capture area: a smart capture bar above tag suggestions, stacked in a
 * column and wired to state holders the caller owns. The handlers are built from those same
 * holders, so edits made in either widget flow straight back into the caller's state.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.almevio.android.ui.me.MobileOverview

// Capture bar and tag suggestions, shown only when no library API is provided.
internal class MobileSupplementDialogContent(
    private val providedAPI: MobileLibraryAPI?,
    private val locked: Boolean,
    private val from: MutableLongState,
    private val to: MutableLongState,
    private val text: MutableState<String>,
    private val fullPage: Boolean,
    private val parseError: MutableState<String?>,
    private val known: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val tags: MutableState<List<String>>,
    private val manualTags: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke(
        it: ColumnScope
    ) {
        // A non-null API returns before anything is emitted, so the caller's column gets no extra
        // content from this call.
        providedAPI?.let {
            return
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The bar shows the day of the start time and is editable only while not locked; the
            // same flag also enables the suggestions below.
            MobileSmartCaptureBar(
                MobileOverview.day(from.longValue),
                text.value,
                !locked,
                remember(from, to) { MobileSupplementDialogChangeHandler(from, to) },
                remember(text, fullPage, parseError, from, known, suppressed, tags, manualTags, to) {
                    // remember is keyed on the holder objects, not their values, so the handler
                    // survives recompositions and reads the current values only when it is
                    // invoked.
                    MobileSupplementDialogCaptureHandler(fullPage, text, parseError, from, known, suppressed, manualTags, tags, to)
                },
            )
            MobileTagRecommendations(
                text.value,
                tags.value,
                !locked,
                remember(manualTags, tags) { MobileSupplementDialogTagHandler(manualTags, tags) },
            )
        }
    }
}
