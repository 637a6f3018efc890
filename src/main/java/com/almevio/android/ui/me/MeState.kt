/*
 * Holds an immutable snapshot of the profile screen; membership failure is tracked apart from the
 * general error message.
 */
package com.almevio.android.ui.me

import com.almevio.android.data.model.SubscriptionDetail
import com.almevio.android.data.model.User
import com.almevio.android.data.repository.SummaryStatsData

/**
 * Every field has a default, so MeState() means nothing loaded and not loading.
 */
data class MeState(
    val user: User? = null,
    val stats: SummaryStatsData? = null,
    val week: MobileOverview.Summary? = null,
    val membership: SubscriptionDetail? = null,
    val membershipError: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null
)
