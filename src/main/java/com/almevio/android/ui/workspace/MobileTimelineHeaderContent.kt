/*
 * Draws the header of a mobile day timeline: a total-duration line with a record count, a
 * right-aligned wrapping row of pill-shaped chips, and a thin bar split by category. Every input
 * arrives through the constructor, and invoke() reads them during composition. The only mutable
 * value is listGridOpen, which sets one chip's tint and is handed to that chip's click handler and
 * content. Nothing is stored between calls, so the caller rebuilds the object with fresh values
 * whenever they change.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.me.MobileOverview

/**
 * The loaded flag gates the whole header: when it is false the figures show placeholders, every
 * chip is disabled and the category bar is not drawn.
 */
internal class MobileTimelineHeaderContent(
    private val loaded: Boolean,
    private val summary: MobileOverview.Summary,
    private val colors: ColorScheme,
    private val records: List<TimeRecord>,
    private val onSearch: () -> Unit,
    private val hasQuick: Boolean,
    private val onOpenQuick: () -> Unit,
    private val state: MobileDayState,
    private val hourly: Boolean,
    private val listGridOpen: MutableState<Boolean>,
    private val date: String,
    private val todayStr: String,
    private val tagColors: Map<String, String>,
) {
    /**
     * FlowRow is an experimental layout API, so the opt-in is required for this function to
     * compile.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Until the data is loaded, a dash stands in for the duration so that the row
                // keeps its height.
                Text(
                    text = if (loaded) MobileOverview.duration(summary.totalMinutes) else "—",
                    color = colors.onSurface,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                )
                // The count comes from records.size, not from summary, so the two figures in this
                // row can come from different sources.
                Text(
                    text = if (loaded) "已记 · ${records.size} 条" else "记录尚未加载",
                    modifier = Modifier.padding(bottom = 2.dp),
                    color = colors.onSurfaceVariant,
                    fontSize = 12.sp,
                    maxLines = 1,
                )
            }
            // There is no per-row item limit, so chips wrap only when they run out of width, and
            // they pack against the end edge.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                maxItemsInEachRow = Int.MAX_VALUE,
            ) {
                // The explicit Button role is added for accessibility services; the search chip
                // needs nothing but loaded data.
                Surface(
                    onClick = onSearch,
                    modifier = Modifier.semantics { role = Role.Button },
                    enabled = loaded,
                    shape = RoundedCornerShape(999.dp),
                    color = colors.onSurface.copy(alpha = 0.055f),
                    content = { SearchChipContent(colors) },
                )
                // The quick chip appears only when hasQuick is true, and it is disabled while
                // state.locked is set.
                if (hasQuick) {
                    Surface(
                        onClick = onOpenQuick,
                        enabled = loaded && !state.locked,
                        shape = RoundedCornerShape(999.dp),
                        color = colors.primary.copy(alpha = 0.11f),
                        content = { QuickChipContent(colors) },
                    )
                }
                // The list/grid chip is hidden in hourly mode.
                if (!hourly) {
                    // Keying remember on the state object keeps the same click lambda across
                    // recompositions, and builds a new one only if a different MutableState is
                    // passed in.
                    val onListGridToggle = remember(listGridOpen) { listGridToggle(listGridOpen) }
                    // The chip is enabled only when data is loaded, nothing is loading, there is
                    // no error, and date <= todayStr. That last test is a plain lexicographic
                    // String comparison, so it orders dates correctly only if both strings share a
                    // fixed-width format.
                    Surface(
                        onClick = onListGridToggle,
                        enabled = loaded && !state.loading && state.error == null && date <= todayStr,
                        shape = RoundedCornerShape(999.dp),
                        color = if (listGridOpen.value) {
                            colors.primary.copy(alpha = 0.12f)
                        } else {
                            colors.onSurface.copy(alpha = 0.055f)
                        },
                        content = { ListGridContent(colors, listGridOpen) },
                    )
                }
                // The click lambda is remembered per date, so a new date builds a new handler.
                val onDateClick = remember(date) { dateClick(date) }
                Surface(
                    onClick = onDateClick,
                    enabled = false,
                    shape = RoundedCornerShape(999.dp),
                    color = colors.primary.copy(alpha = 0.11f),
                    content = { DateChipContent(colors) },
                )
            }
            // Thin bar split into segments weighted by each category's minutes
            if (loaded && summary.categories.isNotEmpty()) {
                // Clipping the whole row rounds the outer ends of the bar, while each segment also
                // gets its own rounded background.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(5.dp)
                        .clip(RoundedCornerShape(999.dp)),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Compose rejects a Row weight that is not positive, so minutes are floored at
                    // 0.01. For example, categories of 90, 30 and 0 minutes split the width left
                    // after the 2dp gaps about 3:1, and the empty category gets only a sliver.
                    summary.categories.forEach { category ->
                        Box(
                            modifier = Modifier
                                .weight(category.minutes.toFloat().coerceAtLeast(0.01f))
                                .fillMaxHeight()
                                .background(
                                    Color(MobileDonutLayout.tagColor(category.name, tagColors)),
                                    RoundedCornerShape(999.dp),
                                ),
                        )
                    }
                }
            }
        }
    }
}
