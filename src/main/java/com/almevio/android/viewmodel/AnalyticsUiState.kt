/*
 * Holds a loading flag and an optional error message, defaulting to not loading and no error.
 */
package com.almevio.android.viewmodel

data class AnalyticsUiState(
    val isLoading: Boolean = false,
    val error: String? = null
)
