package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.data.model.Todo

// Collapsible card for inbox items that have sat untouched; when expanded it lists at most 8
// of them with move, snooze and drop actions.
@Composable
internal fun MobileInboxStaleCard(
    items: List<MobileTodoGentleReminderRules.StaleInboxItem>,
    snoozeDays: Int,
    busyTodoIds: Set<Int>,
    onMoveToday: (Todo) -> Unit,
    onSnooze: (Todo) -> Unit,
    onDrop: (Todo) -> Unit
) {
    val scheme = MaterialTheme.colorScheme
    // The card starts expanded, and remember keeps the flag across recompositions. If the card
    // leaves composition and comes back, it opens expanded again.
    var expanded by remember { mutableStateOf(true) }
    // This one accent colour drives the translucent background (7% alpha), the border (24% alpha)
    // and the chevron tint, so changing it recolours the whole card consistently.
    val warm = Color(0xFFB45309)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp, bottom = 4.dp),
        shape = RoundedCornerShape(16.dp),
        color = warm.copy(alpha = 0.07f),
        border = BorderStroke(0.6.dp, warm.copy(alpha = 0.24f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(13.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The whole header row is clickable, not just the icon, so tapping either line of text
            // also toggles expansion.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // weight(1f) gives the text column all remaining width, which pushes the chevron
                // icon to the row's end.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // The count uses items.size, the full list, so it can exceed the rows shown.
                    // For example, 12 items show "12" in the header but only 8 rows.
                    Text(
                        "🪶 收集箱里有 ${items.size} 件事安静躺了一阵子",
                        color = scheme.onSurface,
                        fontSize = 13.5.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "花半分钟帮大脑清一清？",
                        color = scheme.onSurfaceVariant,
                        fontSize = 11.5.sp
                    )
                }
                // The content description changes with the state, so accessibility services
                // announce the action the next tap will perform.
                Icon(
                    imageVector = if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                    contentDescription = if (expanded) "收起整理卡" else "展开整理卡",
                    modifier = Modifier.size(20.dp),
                    tint = warm
                )
            }

            if (expanded) {
                // take(8) caps the rows. With fewer items all of them show, and an empty list
                // leaves only the header, which then reports a count of 0.
                items.take(8).forEach { item ->
                    val busy = item.todo.id in busyTodoIds
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = scheme.surface.copy(alpha = 0.96f),
                        border = BorderStroke(0.5.dp, scheme.outlineVariant.copy(alpha = 0.55f))
                    ) {
                        // The arguments are positional, with snoozeDays after onSnooze, so this
                        // order must match staleItemContent's parameter list.
                        MobileInboxStaleCardItemContent(item, scheme, warm, busy, onMoveToday, onSnooze, snoozeDays, onDrop)()
                    }
                }
            }
        }
    }
}
