/*
 * Adds a refresh button to a row scope that hands the view model, period and time zone to refresh.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.util.TimeZone

@Composable
internal fun RowScope.MobileInsightsActions(
    model: MobileRangeViewModel,
    period: MobileInsightsPeriod,
    zone: TimeZone,
) {
    // The click lambda captures this composition's period and zone.
    IconButton(onClick = { refresh(model, period, zone) }, content = {
        Text("↻", style = MaterialTheme.typography.titleMedium)
    })
}
