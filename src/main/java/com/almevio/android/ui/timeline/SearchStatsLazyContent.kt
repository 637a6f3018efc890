/*
 * Builds the rows of a lazy list that shows search statistics. Because the class implements
 * Function1<LazyListScope, Unit>, an instance can be passed wherever a LazyListScope builder
 * lambda is expected. invoke always adds a header item first, then adds the daily section and the
 * tag card only when their lists are non-empty. In the tag card, each tag's bar length is its
 * minutes relative to the largest tag's minutes. All inputs are fixed at construction and only
 * read.
 */
package com.almevio.android.ui.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.theme.primary

class SearchStatsLazyContent(
    private val dailyMins: List<DayMinutes>,
    private val tagMins: List<TagMinutes>,
    private val totalMins: Int,
    private val records: List<TimeRecord>,
    private val activeDays: Int
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The local named LazyColumn is the same scope object, so items appear in the order the
        // item calls run: header, daily section, then tags.
        val LazyColumn = scope
        LazyColumn.item {
            SearchStatsHeader(totalMins, records, activeDays)
        }

        // With no daily data, no item is added at all, not an empty section.
        if (dailyMins.isNotEmpty()) {
            LazyColumn.item {
                DailyMinutesSection(dailyMins)
            }
        }

        // This check also guards maxOf below, which throws on an empty list.
        if (tagMins.isNotEmpty()) {
            LazyColumn.item {
                Card(
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(2.dp)
                ) {
                    Column(Modifier.padding(16.dp)) {
                        Text(
                            "标签分布",
                            fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(Modifier.height(12.dp))
                        // coerceAtLeast(1) keeps the divisor at least 1, so tags that all have 0
                        // minutes get empty bars instead of dividing by zero. For example, minutes
                        // 30, 60 and 120 give a max of 120 and bar fractions of 0.25, 0.5 and 1.0.
                        val maxTagMin = tagMins.maxOf { it.minutes }.coerceAtLeast(1)
                        tagMins.forEach { tag ->
                            Row(
                                Modifier.padding(vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Text(
                                    "#" + tag.tag.substringAfterLast('/'),
                                    fontSize = 11.sp, maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    color = primary,
                                    modifier = Modifier.width(66.dp)
                                )
                                // Weight 1f gives the bar all the row width left after the fixed
                                // 66dp label, the 44dp value and the 8dp gaps.
                                BoxWithConstraints(Modifier.weight(1f)) {
                                    Box(
                                        Modifier.fillMaxWidth().height(12.dp)
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(MaterialTheme.colorScheme.surfaceVariant)
                                    ) {
                                        // The inner box is the filled part of the rounded track.
                                        // coerceIn keeps the fraction between 0 and 1, so negative
                                        // minutes show no fill.
                                        Box(
                                            Modifier.fillMaxWidth(
                                                (tag.minutes.toFloat() / maxTagMin).coerceIn(0f, 1f)
                                            ).height(12.dp)
                                                .clip(RoundedCornerShape(6.dp))
                                                .background(primary)
                                        )
                                    }
                                }
                                // A fixed, end-aligned width keeps the minute values lined up in
                                // one column across all tag rows.
                                Text(
                                    fmtMins(tag.minutes),
                                    fontSize = 11.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.End,
                                    modifier = Modifier.width(44.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
