package com.almevio.android.ui.review

// ─── Date info ───────────────────────────────────────────────────────────────

data class DateInfo(
    val date: String,
    val day: Int,
    val isToday: Boolean,
    val isFuture: Boolean = false,
)
