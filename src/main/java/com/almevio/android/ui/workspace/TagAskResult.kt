/*
 * Carries a conclusion and tip with tag recommendations; the remaining count and daily limit may
 * be null.
 */
package com.almevio.android.ui.workspace

data class TagAskResult(
    val conclusion: String,
    val principleTip: String,
    val recommendations: List<AiTagRecommendation>,
    val todayRemaining: Int?,
    val dailyLimit: Int?,
)
