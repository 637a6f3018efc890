package com.almevio.android.ui.todo

/**
 * Plain value holder; nothing checks that the status counts sum to total.
 */
data class TodoStatistics(
    val total: Int,
    val pending: Int,
    val inProgress: Int,
    val completed: Int,
    val cancelled: Int,
    val completionRate: Int
)
