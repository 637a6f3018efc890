/*
 * Fills the ask button's row: while askLoading is true, a small spinner in the onPrimary colour
 * and an 8dp gap come before a thinking label; otherwise only the ask label shows.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.MobileTagAdvisorAskButtonContent(
    colors: ColorScheme,
    askLoading: MutableState<Boolean>,
) {
    // Reading askLoading.value here makes this content recompose when a request starts or
    // finishes.
    if (askLoading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
            color = colors.onPrimary,
        )
        Spacer(Modifier.width(8.dp))
    }
    Text(if (askLoading.value) "顾问思考中…" else "💬 问问标签顾问")
}
