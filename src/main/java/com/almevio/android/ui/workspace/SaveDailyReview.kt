/*
 * Sends the text as the given day's review through an API client built for the given token.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.network.SaveReviewRequest

internal suspend fun saveDailyReview(token: String, snapshot: MobileImprintState, text: String) =
    MobileImprintRequests.api(token).saveDailyReview(snapshot.day, SaveReviewRequest(text))
