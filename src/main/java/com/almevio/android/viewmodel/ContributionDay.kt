package com.almevio.android.viewmodel

// Data class for contribution calendar
data class ContributionDay(
    val date: String,
    val count: Int,
    val hours: Float,
    val weekday: Int,
    val month: Int,
    val day: Int,
    val isEmpty: Boolean = false,
    val isThisYear: Boolean = true // whether this date is in current year
)
