/*
 * Builds a retry callback that reruns refresh for this model, period and zone.
 */
package com.almevio.android.ui.workspace

import java.util.TimeZone

internal fun MobileInsightsRetryAction(
    model: MobileRangeViewModel,
    period: MobileInsightsPeriod,
    zone: TimeZone
): () -> Unit = {
    refresh(model, period, zone)
}
