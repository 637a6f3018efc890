/*
 * Draws one entry of a vertical timeline as a Compose row: a vertical rail painted behind the row,
 * a node column and a card on the right. A gap item takes an early branch and shows a faint prompt
 * card that invokes onClick when tapped. Any other item gets a node circle and a card with its
 * title, time text and chips. For record items the card also shows tags, duration, rating and
 * image count. Tap and menu actions only report upward through the onClick, onDelete, onRepeat and
 * onTagClick callbacks. The only local state is the menu flag, which a long press on a record
 * sets.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// One row of the timeline: the rail with its node, the time text, tags and a long-press options menu.
@OptIn(ExperimentalLayoutApi::class, ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun MobileTimelineCard(
    item: MobileTimelineItem,
    tagColors: Map<String, String> = emptyMap(),
    isLast: Boolean = false,
    isToday: Boolean = false,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    onRepeat: () -> Unit,
    onTagClick: (String) -> Unit = {}
) {
    // Keyed on item.key, so the open flag resets when this slot is recomposed with a different
    // item instead of carrying an open menu over to it.
    var menu by remember(item.key) { mutableStateOf(false) }
    // A new formatter is built on every recomposition and uses the device's default time zone;
    // "HH" is 24-hour, so a start at 2:05 pm renders as "14:05".
    val timeText = SimpleDateFormat("HH:mm", Locale.US).format(Date(item.start))
    // The end is formatted relative to the day of the start, not the day of the end, by
    // MobileRecordTimeRules.clock.
    val endText = MobileRecordTimeRules.clock(item.end, MobileOverview.day(item.start), true)
    val rangeText = "$timeText – $endText"
    val rail = MaterialTheme.colorScheme.primary.copy(alpha = 0.22f)
    val railWidth = 1.5.dp
    val railLeft = 9.dp
    // Records and running items get a solid node; anything else gets an opaque surface fill, which
    // leaves only the primary border visible as a ring.
    val nodeColor: Color =
        if (item.record != null || item.running) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.surface.copy(alpha = 1f)
    // Gap rows have their own layout and return early, so none of the card, chip or menu code
    // below runs for them.
    if (item.gap) {
        // Only the final gap on today's timeline uses the start-time-only wording; every other gap
        // shows the full start–end range.
        val gapText = if (isToday && isLast) {
            "$timeText 之后还没记 · 补一条"
        } else {
            "$rangeText 没有记录 · 补一条"
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .drawBehind {
                    // The rail is drawn only from the top to half the row height, so it visibly
                    // stops inside the gap row.
                    val x = railLeft.toPx()
                    drawLine(
                        rail,
                        Offset(x, 0f),
                        Offset(x, size.height * 0.5f),
                        strokeWidth = railWidth.toPx()
                    )
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // This matches the 24dp node column of normal rows, so gap cards line up with record
            // cards.
            Spacer(modifier = Modifier.width(24.dp))
            Surface(
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.035f),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.45f)),
                onClick = onClick
            ) {
                Text(
                    gapText,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }
        // Without this return a gap item would also render as a normal card below its prompt.
        return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // The rail starts 18dp down, near the node that sits 13dp below the top. It runs
                // 10dp past the row's bottom edge so it bridges the spacing into the next row.
                val x = railLeft.toPx()
                val top = 18.dp.toPx()
                // The last item draws no rail, so the line ends at its node.
                if (!isLast) {
                    drawLine(
                        rail,
                        Offset(x, top),
                        Offset(x, size.height + 10.dp.toPx()),
                        strokeWidth = railWidth.toPx()
                    )
                }
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(modifier = Modifier.width(24.dp).padding(top = 13.dp), contentAlignment = Alignment.TopCenter) {
            Surface(
                modifier = Modifier.size(12.dp),
                shape = CircleShape,
                color = nodeColor,
                border = BorderStroke(2.dp, MaterialTheme.colorScheme.primary),
                content = {}
            )
        }
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // A tap always calls onClick. A long press opens the menu only when the item has a
            // record, so tasks, gaps and running items without a record never show it.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .combinedClickable(
                        onClick = onClick,
                        onLongClick = { if (item.record != null) menu = true }
                    ),
                shape = RoundedCornerShape(16.dp),
                color = if (item.running) MaterialTheme.colorScheme.primary else if (item.task != null) Color.Transparent else MaterialTheme.colorScheme.surface.copy(alpha = 1f),
                border = BorderStroke(0.5.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.35f))
            ) {
                Column(modifier = Modifier.padding(horizontal = 13.dp, vertical = 11.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The weight lets the title take the leftover width and wrap, while the
                        // time text keeps its natural width on the right.
                        Text(item.title, modifier = Modifier.weight(1f), color = if (item.running) Color.White else MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        // A running item shows only its start time with a suffix; finished items
                        // show the full range.
                        Text(if (item.running) "$timeText 开始" else rangeText, color = if (item.running) Color.White.copy(alpha = 0.8f) else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                        if (item.task != null) {
                            Text("计划 · 待办", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                        // Everything in this block appears only for items backed by a record.
                        item.record?.let { record ->
                            val cleanTags = record.tags
                                .map { it.trim() }
                                .filter { it.isNotEmpty() }
                                .distinct()
                            // Keep only the most specific tags: drop a tag when another tag is nested under it.
                            val leafTags = cleanTags
                                .filter { tag ->
                                    cleanTags.none { other -> other != tag && other.startsWith("$tag/") }
                                }
                            // Example: tags ["work", " work/dev ", "work/dev"] trim and dedupe to
                            // ["work", "work/dev"]. "work" is dropped because "work/dev" is nested
                            // under it, leaving one chip labelled "dev".
                            leafTags.forEach { tag ->
                                val color = Color(MobileDonutLayout.tagColor(tag, tagColors))
                                // The chip shows only the last path segment, but onTagClick still
                                // receives the full path.
                                val simpleName = tag.substringAfterLast('/')
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(color.copy(alpha = 0.13f))
                                        .clickable { onTagClick(tag) }
                                        .padding(horizontal = 7.dp, vertical = 2.dp),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    Text(simpleName, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                            // Milliseconds are converted to fractional minutes before formatting;
                            // a 90-minute record gives 5,400,000 / 60000.0 = 90.0.
                            Text(MobileOverview.duration((item.end - item.start) / 60000.0), modifier = Modifier.align(Alignment.CenterVertically), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            // A null or non-positive rating shows nothing, and values above five
                            // are clamped, so a rating of 7 shows five stars.
                            record.rating?.takeIf { it > 0 }?.let {
                                Text("★".repeat(it.coerceIn(0, 5)), modifier = Modifier.align(Alignment.CenterVertically), color = Color(0xFFE8A33A), fontSize = 12.sp)
                            }
                            if (record.images.isNotEmpty()) {
                                // The image count appears only when the record has at least one
                                // image.
                                Text("图 ${record.images.size}", modifier = Modifier.align(Alignment.CenterVertically), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            }
                        }
                    }
                }
            }
            // The menu sits in the same Box as the card, so it anchors to the card. Each item
            // closes the menu before running its callback, so the menu never stays open behind a
            // dialog or navigation that the callback may start.
            DropdownMenu(
                expanded = menu,
                onDismissRequest = { menu = false },
                modifier = Modifier.background(MaterialTheme.colorScheme.surface.copy(alpha = 1f))
            ) {
                // Edit reuses the card's tap callback rather than having a separate one.
                DropdownMenuItem(text = { Text("编辑") }, onClick = { menu = false; onClick() })
                DropdownMenuItem(text = { Text("复刻到现在") }, onClick = { menu = false; onRepeat() })
                DropdownMenuItem(text = { Text("删除", fontWeight = FontWeight.Bold) }, onClick = { menu = false; onDelete() })
            }
        }
    }
}
