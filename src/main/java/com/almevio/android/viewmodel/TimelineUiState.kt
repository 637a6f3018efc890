/*
 * Immutable state holding a loading flag, a nullable error message and a maximum contribution
 * defaulting to 1.
 */
package com.almevio.android.viewmodel

data class TimelineUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val maxContribution: Float = 1f
)
