/*
 * Pairs a display label with a list of weekday numbers for weekly repeats.
 */
package com.almevio.android.ui.todo

data class WeeklyPreset(val label: String, val days: List<Int>)
