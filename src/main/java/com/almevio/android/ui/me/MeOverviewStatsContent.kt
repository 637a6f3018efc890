package com.almevio.android.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Row of three overview numbers separated by thin dividers; "—" is shown while stats are missing. */
internal fun MeOverviewStatsContent(
    state: MeState,
    colors: ColorScheme,
): @Composable () -> Unit = {
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = {
            OverviewStat(
                value = state.stats?.totalRecords?.toString() ?: "—",
                label = "条记录",
                modifier = Modifier.weight(1f),
            )
            Box(
                modifier =
                    Modifier.width(0.6.dp).height(32.dp)
                        .background(colors.outlineVariant.copy(alpha = 0.6f)),
            )
            OverviewStat(
                value = state.stats?.activeDays?.toString() ?: "—",
                label = "天有记录",
                modifier = Modifier.weight(1f),
            )
            Box(
                modifier =
                    Modifier.width(0.6.dp).height(32.dp)
                        .background(colors.outlineVariant.copy(alpha = 0.6f)),
            )
            OverviewStat(
                value = state.stats?.totalUniqueTags?.toString() ?: "—",
                label = "个标签",
                modifier = Modifier.weight(1f),
            )
        },
    )
}
