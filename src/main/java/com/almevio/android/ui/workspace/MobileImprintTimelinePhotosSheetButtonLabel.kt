/*
 * Draws the bold label of the insert button, reading the shared selection state so it recomposes
 * on every change: a prompt when nothing is selected, otherwise the selected count.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class MobileImprintTimelinePhotosSheetButtonLabel(
    private val selectedSrcs: MutableState<List<String>>
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            when {
                selectedSrcs.value.isEmpty() -> "请选择图片"
                else -> "插入选中的 ${selectedSrcs.value.size} 张图片"
            },
            fontWeight = FontWeight.Bold
        )
    }
}
