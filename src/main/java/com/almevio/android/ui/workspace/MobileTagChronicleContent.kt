package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun MobileTagChronicleContent(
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
    onExport: () -> Unit,
    onDismiss: () -> Unit,
    tag: String,
    request: MutableIntState,
) {
    // The status and navigation bar padding keeps the header and list clear of the system bars,
    // because the column fills the whole screen.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight of 1f lets the title column take the remaining width, which pushes both
            // text buttons to the end of the row.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(
                    "标签档案",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.ExtraBold,
                )
                // The tag is split on '/' and each segment goes through segmentLabel before the
                // results are joined. For example, "a/b" shows as two labels separated by " › ".
                // An empty tag still yields one empty segment, and a long path is cut to one
                // ellipsized line.
                Text(
                    tag.split('/').joinToString(" › ", transform = ::segmentLabel),
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            TextButton(onClick = onExport) { exportLabel() }
            TextButton(onClick = onDismiss) { dismissLabel() }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each pair maps a kind key to its chip label. The chip matching kind.value is
            // highlighted. Clicking a chip sets kind and resets month to null, so a month picked
            // under one kind never carries over to the other.
            listOf("records" to "时间记录", "todos" to "待办")
                .forEach { option ->
                    Text(option.second,
                        Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(if (kind.value == option.first) scheme.primary else scheme.surfaceVariant)
                            .clickable { kind.value = option.first; month.value = null }
                            .padding(horizontal = 16.dp, vertical = 7.dp),
                        if (kind.value == option.first) scheme.onPrimary else scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge)
                }
        }
        // The bar appears only on a first load, while both lists are still empty. Later loads
        // leave the existing rows visible without the bar.
        if (loading.value && records.value.isEmpty() && todos.value.isEmpty()) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Tapping the error text increments request. This is the only place this code writes that
        // counter.
        failure.value?.let { TextButton(onClick = { request.intValue++ }) { errorContent(it) } }
        // The weight of 1f gives the lazy list a bounded height equal to the space left below the
        // header, chips and status rows.
        LazyColumn(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = {
                mobileTagChronicleItems(locked, previewMode, scheme, onMembership, summary, kind, months, month, records, todos, onOpenTodo, loading, failure, next, more)
            },
        )
    }
}
