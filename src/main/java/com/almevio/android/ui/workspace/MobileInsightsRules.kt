/*
 * Turns a named reporting period into a concrete date range with every day listed, then adds up
 * time records over that range. The result holds totals, minutes per day, category shares and an
 * average rating. `summarize` depends on a period from `period`, because it counts only records
 * whose start day is in that period's day list.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.ui.me.MobileOverview
import java.text.Collator
import java.util.Locale
import java.util.TimeZone

object MobileInsightsRules {
    /**
     * Pairs each period key with its display label. Any key not listed here becomes "week" in
     * `period`.
     */
    val periods = listOf("today" to "今天", "yesterday" to "昨天", "week" to "本周", "lastWeek" to "上周", "month" to "本月", "lastMonth" to "上月", "quarter" to "本季", "lastQuarter" to "上季", "year" to "今年", "lastYear" to "去年")
    fun period(key: String, today: String = MobileWorkspaceRules.today(), zone: TimeZone = TimeZone.getDefault()): MobileInsightsPeriod {
        val k = if (periods.any { it.first == key }) key else "week"
        // This is the first day of the week containing today. It is the default start, so "week"
        // needs no branch of its own.
        val firstMonday = MobileOverview.day(MobileOverview.week(MobileOverview.timestamp(RecordQueryWindow.resolve(today, today, zone).first)!!, zone).start, zone)
        var start = firstMonday; var end = today; val monthStart = "${today.take(7)}-01"; val year = today.take(4).toInt()
        // For "lastWeek", the start moves seven days before this week's start and the end is six
        // days after that. For "lastMonth", the end is the day before the first of this month.
        when (k) { "today" -> start = today; "yesterday" -> { start = MobileWorkspaceRules.addDays(today, -1); end = start }; "month" -> start = monthStart; "lastWeek" -> { start = MobileWorkspaceRules.addDays(start, -7); end = MobileWorkspaceRules.addDays(start, 6) }; "lastMonth" -> { start = "${MobileCalendarRules.moveMonth(today.take(7), -1)}-01"; end = MobileWorkspaceRules.addDays(monthStart, -1) }
        "quarter" -> start = MobileInsightsExtras.quarterStart(today)
        "lastQuarter" -> { start = MobileInsightsExtras.quarterStart(today, 1); end = MobileWorkspaceRules.addDays(MobileInsightsExtras.quarterStart(today), -1) }
        "year" -> start = "$year-01-01"
        "lastYear" -> { start = "${year - 1}-01-01"; end = "${year - 1}-12-31" } }
        // Comparing strings works because the dates are zero-padded year-month-day. Every day from
        // start to end is listed, inclusive.
        val days = mutableListOf<String>(); var cursor = start; while (cursor <= end) { days += cursor; cursor = MobileWorkspaceRules.addDays(cursor, 1) }
        return MobileInsightsPeriod(k, start, end, days)
    }
    fun summarize(records: List<TimeRecord>, period: MobileInsightsPeriod, zone: TimeZone = TimeZone.getDefault()): MobileInsightsSummary {
        val days = period.days.associateWith { 0L }.toMutableMap(); val by = linkedMapOf<String, Long>(); val ids = linkedSetOf<Int>()
        var total = 0L; var count = 0; var ratingSum = 0.0; var rated = 0
        records.forEach { record ->
            val s = MobileOverview.timestamp(record.startTime) ?: return@forEach; val e = MobileOverview.timestamp(record.endTime) ?: return@forEach; val day = MobileOverview.day(s, zone); val ms = e - s
            // Records with a non-positive duration, a start day outside the period, or a repeated
            // id are dropped. A null id is never treated as a duplicate.
            if (ms <= 0 || day !in days || record.id?.let(ids::add) == false) return@forEach
            count += 1; total += ms; days[day] = days.getValue(day) + ms; val k = MobileRecordStatistics.primary(record); by[k] = (by[k] ?: 0L) + ms
            // Ratings outside 1..5 are ignored and do not count towards `rated`.
            record.rating?.takeIf { it in 1..5 }?.let { value -> rated += 1; ratingSum += value.toDouble() }
        }
        // Longest first; equal durations ordered by Chinese collation of the category name
        val collator = Collator.getInstance(Locale.SIMPLIFIED_CHINESE)
        val sorter = Comparator<Map.Entry<String, Long>> { a, b -> b.value.compareTo(a.value).takeIf { it != 0 } ?: collator.compare(a.key, b.key) }
        // A share is the rounded percent of the total, so 45 of 60 minutes gives 75. The shares
        // need not add up to 100.
        val list = by.entries.sortedWith(sorter).map { MobileInsightsCategory(it.key, it.value / 60_000.0, kotlin.math.round(it.value.toDouble() / total * 100).toInt()) }
        // The average spreads the total over every day in the period, so 300 minutes over 7 days
        // gives about 42.9. `maxOf` avoids dividing by zero when there are no days.
        return MobileInsightsSummary(total / 60_000.0, count, days.values.count { it > 0 }, total / 60_000.0 / maxOf(period.days.size, 1), if (rated > 0) ratingSum / rated else null, rated, days.mapValues { it.value / 60_000.0 }, list)
    }
}
