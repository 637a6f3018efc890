/*
 * The list of the tag chronicle (MobileTagChronicleContent): the summary and month chips, the
 * records by month or the todos, the membership card of a locked or preview page, "load more", and
 * the header's small labels.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The segment is only trimmed; no other change is made to it.
 */
internal fun segmentLabel(segment: String): String = segment.trim()

@Composable
internal fun exportLabel() = Text("导出")

@Composable
internal fun dismissLabel() = Text("关闭")

@Composable
internal fun errorContent(message: String) = Text(message, color = MaterialTheme.colorScheme.error)

internal fun LazyListScope.mobileTagChronicleItems(
    locked: MutableState<Boolean>,
    previewMode: MutableState<Boolean>,
    scheme: ColorScheme,
    onMembership: () -> Unit,
    summary: MutableState<MobileTagChronicleRules.Summary?>,
    kind: MutableState<String>,
    months: MutableState<List<Pair<String, String>>>,
    month: MutableState<String?>,
    records: MutableState<List<MobileTagChronicleRules.Item>>,
    todos: MutableState<List<MobileTagChronicleRules.TodoItem>>,
    onOpenTodo: (Int) -> Unit,
    loading: MutableState<Boolean>,
    failure: MutableState<String?>,
    next: MutableState<String?>,
    more: MutableIntState,
) {
    val chart = summary.value
    // The summary and month chips show only for the records kind, only once a summary has loaded,
    // and never on a locked page.
    if (kind.value == "records" && chart != null && !locked.value) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("${chart.hours} 小时 ${chart.minutes} 分钟", fontWeight = FontWeight.ExtraBold)
                Text(chart.sinceText, color = scheme.onSurfaceVariant)
                Text("平均 ${chart.average} · 最长 ${chart.longest} · 高峰 ${chart.peakHour}", color = scheme.onSurfaceVariant)
            }
        }
        if (months.value.isNotEmpty()) item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // "All" sets the month to null; the tick marks whichever choice matches the
                // current month value.
                item { TextButton(onClick = { month.value = null }) { Text(if (month.value == null) "✓ 全部" else "全部") } }
                items(months.value) { (key, label) ->
                    TextButton(onClick = { month.value = key }) { Text(if (month.value == key) "✓ $label" else label) }
                }
            }
        }
    }
    if (kind.value == "records") {
        // groupByMonth yields pairs of a month label and its rows, each emitted as a header item
        // followed by one item per row.
        MobileTagChronicleRules.groupByMonth(records.value).forEach { (label, rows) ->
            item { Text(label, color = scheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold) }
            items(rows) { row ->
                Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    // trim removes the outer spaces when the day or the duration is empty; an
                    // empty range in the middle still leaves a double space.
                    Text("${row.day} ${row.range} ${row.duration}".trim(), color = scheme.onSurfaceVariant)
                    Text(row.content)
                }
            }
        }
    } else {
        val list = todos.value
        items(list.size) { index ->
            TodoItemCell(index, list, { todo -> todo.id?.let(onOpenTodo) }, scheme)
        }
    }
    if (locked.value) {
        // The membership card is added after whatever content is shown, so a preview page still
        // lists its visible rows above it.
        item { SummarySurface(scheme, onMembership, kind, records, todos, summary)(this) }
    }
    // The empty notice needs all of these: no load running, no failure, both lists empty and a
    // page that is not locked.
    if (!loading.value && failure.value == null && records.value.isEmpty() && todos.value.isEmpty() && !locked.value) {
        item { Text("这个标签还没有内容", color = scheme.onSurfaceVariant) }
    }
    // Load more shows while a next cursor exists; a tap only increments the more counter, the tap
    // is ignored while loading, and the text switches to its loading label.
    if (next.value != null) {
        item {
            Row(Modifier.fillMaxWidth().clickable(enabled = !loading.value) { more.intValue++ }.padding(12.dp)) {
                Text(if (loading.value) "加载中…" else "加载更多", color = scheme.primary)
            }
        }
    }
}
