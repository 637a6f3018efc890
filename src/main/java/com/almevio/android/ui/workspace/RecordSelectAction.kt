/*
 * Lists time records in a full-width card, one navigation row per record showing its title and
 * formatted span. A placeholder line replaces the rows when the list is empty.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.almevio.android.data.model.TimeRecord

@Composable
private fun MemoryOverview(entries: List<TimeRecord>, onRecord: (TimeRecord) -> Unit) {
    MiniCard(Modifier.fillMaxWidth(), MiniCardSurface) {
        Text("记忆总览", style = miniTitle)
        if (entries.isEmpty()) {
            Text("新的记忆会显示在这里。", style = miniBody.copy(color = MiniInkSoft))
        } else {
            // Rows keep the list's order with no sorting or limit, and tapping a row passes that
            // record to onRecord.
            entries.forEach { entry ->
                MiniNavRow(entry.title, "开 · ${formatRecordSpan(entry)}", onClick = { onRecord(entry) })
            }
        }
    }
}
