/*
 * Todo counts by status for the analytics period, with the completion rate (percent) and the
 * estimate accuracy score.
 */
package com.almevio.android.data.model

data class TodoAnalyticsStats(
    val totalTodos: Int,
    val completedTodos: Int,
    val inProgressTodos: Int,
    val pendingTodos: Int,
    val cancelledTodos: Int,
    val completionRate: Float,
    val timeAccuracy: Int
)
