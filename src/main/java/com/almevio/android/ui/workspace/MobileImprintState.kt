/*
 * Immutable state for one selected day: reviews, themes keyed by string, unsaved drafts keyed by
 * day, draft images, history summaries with cursor, start and limit values, and separate busy,
 * upload and error flags.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.DailyReview
import com.almevio.android.data.model.DayTheme

data class MobileImprintState(
    val day: String = MobileWorkspaceRules.today(),
    val reviews: List<DailyReview> = emptyList(),
    val themes: Map<String, DayTheme> = emptyMap(),
    val loaded: Boolean = false,
    val busy: Boolean = false,
    val drafts: Map<String, String> = emptyMap(),
    val error: String? = null,
    val draftImages: List<String> = emptyList(),
    val uploading: Boolean = false,
    val summaries: List<MobileImprintSummary> = emptyList(),
    val historyCursor: String? = null,
    val historyFrom: String = "",
    val historyLimit: Int = 30,
    val historyLoading: Boolean = false,
    val historyError: String? = null,
) {
    // First review whose date, cut to its first 10 characters, equals the selected day.
    val review: DailyReview? get() = reviews.firstOrNull { it.date.take(10) == day }
    /**
     * Draft text for the selected day, or an empty string when nothing is stored under that day's
     * key.
     */
    val draft: String get() = drafts[day].orEmpty()
    /** "done" while no write runs, "saving" during one. */
    val phaseName: String get() = if (busy) "saving" else "done"

    /** Time-stamped moments in the selected day's entry. */
    fun readyNodeCountFor(day: String): Int = review?.let { MobileImprintRules.moments(it.content).count { m -> m.time.isNotEmpty() } } ?: 0
}
