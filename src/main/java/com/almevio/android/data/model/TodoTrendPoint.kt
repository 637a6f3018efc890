/*
 * One point of the todo completion trend: the day or month key, its label, completed and total
 * counts and the completion percent.
 */
package com.almevio.android.data.model

data class TodoTrendPoint(
    val dateKey: String,
    val label: String,
    val completed: Int,
    val total: Int,
    val percent: Int
)
