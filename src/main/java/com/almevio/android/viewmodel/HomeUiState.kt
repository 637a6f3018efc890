package com.almevio.android.viewmodel

/**
 * UI 状态管理
 */
data class HomeUiState(
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val isRecordCreated: Boolean = false,
    val totalDuration: Float = 0f,
    val mainTag: String = "-"
)
