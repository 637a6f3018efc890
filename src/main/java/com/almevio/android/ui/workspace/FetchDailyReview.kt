/*
 * Loads the given day's review through an API built for the given token.
 */
package com.almevio.android.ui.workspace

internal suspend fun fetchDailyReview(
    token: String,
    snapshot: MobileImprintState,
) = MobileImprintRequests.api(token).getDailyReview(snapshot.day)
