package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class TodoItemContent(
    private val item: MobileTagChronicleRules.TodoItem,
    private val scheme: ColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.title, fontWeight = FontWeight.SemiBold)
            // An empty description leaves out the whole row, so the footer sits right under the
            // title.
            if (item.desc.isNotEmpty()) Text(item.desc, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Every hyphen in day becomes a dot before the status is appended after a middle dot.
            Text("${item.day.replace('-', '.')} · ${item.status}", color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}
