/*
 * Renders the text for loading more related records in a row, showing a reading-in-progress
 * message while records are busy.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MobileTaskDetailLoadMoreLabel(
    private val recordsBusy: Boolean
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(if (recordsBusy) "正在读取…" else "加载更多关联记录")
    }
}
