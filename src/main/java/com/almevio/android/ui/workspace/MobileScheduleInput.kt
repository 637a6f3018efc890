/*
 * Carries one schedule entry: a title and tags, plus an optional day, time, priority and
 * importance flag.
 */
package com.almevio.android.ui.workspace

internal data class MobileScheduleInput(
    val title: String,
    val day: String?,
    val time: String?,
    val tags: List<String>,
    val priority: Int?,
    val important: Boolean?,
)
