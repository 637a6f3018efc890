/*
 * The supplement sheet's quick buttons: one chip per loaded button; a tap fills text, tags and
 * rating through MobileSupplementDialogApplyFields.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

/**
 * Each JsonObject in quick gets its own MobileSupplementDialogApplyFields, built with that object
 * and the sheet's writable states, so a tap writes its fields into those states. When locked is
 * true, every chip is disabled.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SupplementQuickSlot(
    quick: MutableState<List<JsonObject>>,
    locked: Boolean,
    manualTags: MutableState<List<String>>,
    suppressed: MutableState<Set<String>>,
    fullPage: Boolean,
    text: MutableState<String>,
    parseError: MutableState<String?>,
    from: MutableLongState,
    known: MutableState<List<String>>,
    tags: MutableState<List<String>>,
    to: MutableLongState,
    rating: MutableIntState,
) {
    // Returns before the FlowRow when nothing has loaded, so no empty row takes space in the
    // sheet.
    if (quick.value.isEmpty()) return
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        quick.value.forEach { q ->
            Surface(
                onClick = MobileSupplementDialogApplyFields(q, manualTags, suppressed, fullPage, text, parseError, from, known, tags, to, rating),
                enabled = !locked,
                shape = RoundedCornerShape(999.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = .055f),
            ) {
                // The factory returns a composable lambda, and the trailing () calls it here to
                // draw the chip's label.
                MobileSupplementDialogNameLabel(q)()
            }
        }
    }
}
