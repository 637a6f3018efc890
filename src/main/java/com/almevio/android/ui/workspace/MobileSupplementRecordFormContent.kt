/*
 * Shows a record form's quick-capture area: a smart capture bar and tag recommendations, both
 * bound to state holders that the caller owns and shares with the rest of the form. Range and text
 * edits from the bar go through MobileSupplementRangeUpdater and
 * MobileSupplementDialogSuggestionApplier, which write back into those same holders.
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

/**
 * locked and fullPage are plain values fixed per instance, so changing either needs a new
 * instance.
 */
internal class MobileSupplementRecordFormContent(
    private val api: MobileLibraryAPI?,
    private val locked: Boolean,
    private val from: MutableLongState,
    private val to: MutableLongState,
    private val text: MutableState<String>,
    private val fullPage: Boolean,
    private val parseError: MutableState<String?>,
    private val known: MutableState<List<String>>,
    private val suppressed: MutableState<Set<String>>,
    private val tags: MutableState<List<String>>,
    private val manualTags: MutableState<List<String>>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The capture bar and tag suggestions are only shown when no API is provided
        if (api == null) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The bar gets only the day of from; callbacks are remembered against the holder
                // objects, so recomposition reuses them.
                MobileSmartCaptureBar(
                    MobileOverview.day(from.longValue),
                    text.value,
                    !locked,
                    remember(from, to) { MobileSupplementRangeUpdater(from, to) },
                    remember(text, fullPage, parseError, from, known, suppressed, tags, manualTags, to) {
                        MobileSupplementDialogSuggestionApplier(fullPage, text, parseError, from, known, suppressed, manualTags, tags, to)
                    }
                )
                MobileTagRecommendations(
                    text.value,
                    tags.value,
                    !locked,
                    remember(manualTags, tags) {
                        { tag: String ->
                            if (tag !in tags.value) {
                                // A tag already in tags is ignored: with tags [work], tapping
                                // study gives tags [work, study] and appends study to manualTags.
                                manualTags.value = manualTags.value + tag
                                tags.value = tags.value + tag
                            }
                        }
                    }
                )
            }
        }
    }

}
