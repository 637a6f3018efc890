/*
 * Renders a lazy-list item that summarizes durations: a header row whose labels switch between
 * daily and monthly wording, above a white rounded card that passes the trend, peak entry and
 * scale maximum to MobileInsightsSummaryDetail. The derived values are cached through remember, so
 * recomposing with the same days map reuses them.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.MobileInsightsSummaryItem(summary: MobileInsightsSummary) {
    // More than 45 days switches the labels to monthly totals.
    val monthMode = summary.days.size > 45
    // Keyed on summary.days, so the trend is rebuilt only when the days map changes, not on every
    // recomposition.
    val trend = remember(summary.days) { MobileInsightsExtras.trend(summary.days) }
    // Floors the scale at 1.0: values 0.2 and 0.5 give 1.0, values 3.0 and 7.5 give 7.5, and an
    // empty trend gives 1.0.
    val maxValue = remember(trend) { trend.values.maxOrNull()?.coerceAtLeast(1.0) ?: 1.0 }
    val peak = remember(summary.days) {
        // Null when days is empty or no value is above zero, so an all-zero range has no peak;
        // ties keep the first largest entry.
        summary.days.entries.maxByOrNull { it.value }?.takeIf { it.value > 0 }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the title the remaining width, pushing the second label to the row's
            // end.
            Text(
                if (monthMode) "每月时长" else "每日时长",
                color = InsInk,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            Text(
                if (monthMode) "按月汇总" else "按日汇总",
                color = InsMuted,
                fontSize = 12.sp,
            )
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color.White,
            shadowElevation = 1.5.dp,
            border = BorderStroke(0.5.dp, InsBorder),
        ) {
            MobileInsightsSummaryDetail(
                trend = trend,
                monthMode = monthMode,
                peak = peak,
                maxValue = maxValue,
            )
        }
    }
}
