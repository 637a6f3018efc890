/*
 * Row content whose text depends on b.movable. Movable blocks show "adjust period". Other blocks
 * say cross-day or repeating periods must be adjusted in their original details.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class MobilePlanMovableLabel(
    private val b: MobilePlanBlock,
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(if (b.movable) "调整时段" else "跨日/重复时段请在原详情调整")
    }
}
