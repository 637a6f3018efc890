/*
 * Label that matches MobileImprintSelectAllAction: when allSelected is true it shows the clear
 * text, otherwise the select-all text followed by the photo count, so 12 photos give a trailing
 * "(12)".
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private class MobileImprintSelectAllLabel(
    private val allSelected: Boolean,
    private val photos: List<MobileImprintTimelinePhoto>
) {
    /**
     * Declared as a RowScope extension, so an instance can be used as row-scoped content such as a
     * button body.
     */
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (allSelected) "清空" else "全选 (${photos.size})",
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
