/*
 * Draws the save button's content. It shows an idle label, or a spinner plus a saving label while
 * the shared flag is true.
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
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.SavingLabel(isSaving: MutableState<Boolean>) {
    // Reading the flag here subscribes this composable, so it recomposes when saveReport changes
    // the value.
    if (isSaving.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        // The spacer only exists alongside the spinner, keeping 8 dp between it and the text.
        Spacer(Modifier.width(8.dp))
    }
    val label = if (isSaving.value) "保存中…" else "📥 保存长图"
    Text(text = label, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}
