/*
 * Holds a row-scoped label that reads the shared show-all-records flag on each composition,
 * showing 收起 when it is true and 查看全部 otherwise.
 */
package com.almevio.android.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

private class ShowAllRecordsLabel(var showAllRecords: MutableState<Boolean>) {
    val content: @Composable RowScope.() -> Unit = {
        Text(text = if (showAllRecords.value) "收起" else "查看全部", fontSize = 13.sp)
    }
}
