/*
 * Renders the selected day's entries as one list item. The item is a full-width white card with
 * 18dp rounded corners, a slight shadow and a thin grey border. MobileCalendarEntriesItemContent
 * draws the card's content.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo

/**
 * As a LazyItemScope extension, this can only be called inside a lazy list item block. The three
 * MutableState holders belong to the caller and are handed on unchanged, so the content can write
 * selection, detail and edit state back to it.
 */
@Composable
internal fun LazyItemScope.MobileCalendarEntriesItem(
    entries: List<Triple<Long, Todo, TimeRecord>>,
    selected: MutableState<String>,
    detail: MutableState<MobileTaskRow?>,
    editRecord: MutableState<Int?>,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = Color.White,
        shadowElevation = 1.dp,
        border = BorderStroke(0.5.dp, Color(0xFFE5E7EB)),
    ) {
        MobileCalendarEntriesItemContent(
            entries = entries,
            selected = selected,
            detail = detail,
            editRecord = editRecord,
        )
    }
}
