/*
 * Lists the day, week and month calendar granularities, each with a display label.
 */
package com.almevio.android.ui.timeline

// 日历子模式（日/周/月）
enum class CalendarSubMode(val displayName: String) {
    DAY("日"), WEEK("周"), MONTH("月")
}
