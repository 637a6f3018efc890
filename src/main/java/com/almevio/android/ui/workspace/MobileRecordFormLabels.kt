/*
 * Small pieces of the record form (MobileRecordFormContent): the tag chip text, the add-tag and
 * add-image tiles, the delete label and the bottom save bar.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The tag is shown with a leading "#" in the onPrimary colour, so it is meant to sit on a
 * primary-filled chip; its padding matches addTagLabel so the chips and the add tile line up.
 */
@Composable
internal fun tagChip(tag: String) {
    Text("#$tag", Modifier.padding(horizontal = 12.dp, vertical = 5.dp), MaterialTheme.colorScheme.onPrimary, miniSp(24))
}

@Composable
internal fun addTagLabel(state: MobileRecordFormState, colors: ColorScheme) {
    // With no tags yet the tile carries the full prompt text; once any tag exists it shrinks to a
    // bare "+".
    Text(
        if (state.tags.isEmpty()) "+ 添加标签" else "+",
        Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        colors.primary,
        miniSp(24),
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
internal fun deleteLabel(colors: ColorScheme) {
    // Only the text and the error colour are set here; where it is placed and what a tap does are
    // left to the caller.
    Text("删除记录", color = colors.error)
}

@Composable
internal fun addImageLabel() {
    // The box fills whatever tile size the caller gives and centres the icon in it; the content
    // description is what accessibility services read for the icon.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Icon(Icons.Outlined.Add, "添加图片", tint = MaterialTheme.colorScheme.primary)
    }
}

/** Save-and-next appears only while the gap leaves room for another slice. */
@Composable
internal fun saveBar(saveLocked: Boolean, state: MobileRecordFormState, onSaveAndNext: (() -> Unit)?, gapEnd: Long?, onSave: () -> Unit) {
    // navigationBarsPadding keeps both buttons above the system navigation bar when the bar sits
    // at the bottom of the form.
    Row(
        Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = miniDp(36), vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The relay button needs all three: a callback from the caller, an end time on the form,
        // and canRelayNextGap accepting that end against gapEnd; if any is missing the save button
        // is shown alone.
        if (onSaveAndNext != null && state.to != null && MobileGapSliceRules.canRelayNextGap(state.to, gapEnd)) {
            // It shares the save button's enable rule, so neither can fire while saving is locked
            // or the content is blank.
            MiniButton("保存并补下一段", onSaveAndNext, Modifier.weight(1f), !saveLocked && state.content.isNotBlank(), true)
        }
        // With both buttons present the weights 1 and 1.4 make save the wider one; alone, its
        // weight lets it fill the row.
        MiniButton(
            when {
                // Uploading is checked before saving, so when both flags are true the
                // image-preparing text wins over the saving text.
                state.uploading -> "图片准备中…"
                state.saving -> "保存中…"
                else -> state.saveLabel
            },
            onSave,
            Modifier.weight(1.4f),
            !saveLocked && state.content.isNotBlank(),
        )
    }
}
