/*
 * Shows the header row for one insights period. The date range sits on the left, and on the right
 * is either a small spinner with an updating label while the range state is loading, or the last
 * update time.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun LazyItemScope.MobileInsightsPeriodRow(
    period: MobileInsightsPeriod,
    state: State<MobileRangeState>,
    updatedAt: MutableState<String>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Every '-' in start and end is shown as '.', and weight(1f) gives the range all the width
        // the status text leaves free.
        Text("${period.start.replace('-', '.')} — ${period.end.replace('-', '.')}", Modifier.weight(1f), color = InsSubInk, fontSize = 12.sp)
        // Loading wins over a stored time, so an old time is hidden during a refresh.
        if (state.value.loading) {
            CircularProgressIndicator(Modifier.size(12.dp), color = InsPrimary, strokeWidth = 1.6.dp)
            Spacer(Modifier.width(5.dp))
            Text("更新中…", color = InsMuted, fontSize = 11.sp)
        } else if (updatedAt.value.isNotBlank()) {
            // Reached only when not loading and updatedAt holds non-blank text; otherwise only the
            // range shows.
            Text("${updatedAt.value} 更新", color = InsMuted, fontSize = 11.sp)
        }
    }
}
