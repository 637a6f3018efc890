/*
 * Shows an error card with the given text, whose retry action reruns refresh for the same model,
 * period and time zone.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import java.util.TimeZone

@Composable
private fun LazyItemScope.MobileInsightsErrorItem(
    text: String,
    model: MobileRangeViewModel,
    period: MobileInsightsPeriod,
    zone: TimeZone
) {
    MobileErrorCard(text, onRetry = MobileInsightsRetryAction(model, period, zone))
}
