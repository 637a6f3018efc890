/*
 * Day-relative time rules for records: the bounds of a local day, clock text for an instant on
 * that day, clipping a record to the day, building a range from two clock texts, and the
 * minute snapping used by the drag selection on the hour grid (one dp per minute).
 */
package com.almevio.android.ui.workspace

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MobileRecordTimeRules {
    private const val SNAP_MINUTES = 5

    /** Local midnight of the day and of the next day. */
    fun bounds(day: String): Pair<Long, Long> =
        MobilePlanRules.date(day, 0) to MobilePlanRules.date(day, 1_440)

    fun snap(minute: Float): Int =
        ((Math.round(minute / SNAP_MINUTES) * SNAP_MINUTES)).coerceIn(0, 1_440)

    fun selection(a: Int, b: Int): Pair<Int, Int> {
        val start = minOf(a, b)
        return start to maxOf(maxOf(a, b), minOf(start + SNAP_MINUTES, 1_440))
    }

    fun selectionTimes(day: String, selection: Pair<Int, Int>): Pair<Long, Long> =
        MobilePlanRules.date(day, selection.first) to MobilePlanRules.date(day, selection.second)

    /** HH:mm of the instant; an end that reaches the next midnight reads "24:00". */
    fun clock(millis: Long, day: String, end: Boolean = false): String =
        if (end && millis >= bounds(day).second) "24:00"
        else SimpleDateFormat("HH:mm", Locale.US).format(Date(millis))

    /** The part of [start, end] that falls on the day, or null when none does. */
    fun clip(start: Long, end: Long, day: String): Pair<Long, Long>? {
        val (dayStart, dayEnd) = bounds(day)
        if (end < start) return null
        if (start == end) return if (start in dayStart until dayEnd) start to end else null
        val from = maxOf(start, dayStart)
        val to = minOf(end, dayEnd)
        return if (from < to) from to to else null
    }

    /** Builds the range from two clock texts; with overnight an earlier end falls on the next day. */
    fun range(day: String, start: String, end: String, overnight: Boolean = false): Pair<Long, Long> {
        val from = MobilePlanRules.minute(start.trim()) ?: throw IllegalArgumentException("开始时间格式应为 HH:mm")
        val to = MobilePlanRules.minute(end.trim()) ?: throw IllegalArgumentException("结束时间格式应为 HH:mm")
        val startMillis = MobilePlanRules.date(day, from)
        val endMillis = if (to <= from && overnight) {
            MobilePlanRules.date(MobileWorkspaceRules.addDays(day, 1), to)
        } else {
            MobilePlanRules.date(day, to)
        }
        require(endMillis > startMillis) { "结束时间需晚于开始时间" }
        return startMillis to endMillis
    }
}
