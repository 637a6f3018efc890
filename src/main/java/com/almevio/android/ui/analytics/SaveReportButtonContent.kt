/*
 * Fills a button row with the save label, and puts a small white spinner before it while the
 * saving flag is true.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** 行内容：保存中时显示进度圈与文案切换。 */
private class SaveReportButtonContent(
    private val isSaving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The flag is read for both the spinner and the label in the same composition, so they
        // switch together when it flips.
        if (isSaving.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            // An 8.dp gap separates the 18.dp spinner from the text, and it exists only while
            // saving.
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
            text = if (isSaving.value) "保存中..." else "📥 保存图片",
            color = Color.White,
            fontWeight = FontWeight.Medium
        )
    }
}
