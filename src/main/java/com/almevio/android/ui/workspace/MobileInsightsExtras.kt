package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo
import com.almevio.android.data.model.TodoStatus
import com.almevio.android.ui.me.MobileOverview
import java.util.Locale
import java.util.TimeZone

/** Insights period set, VIP-only periods and the locally computed todo summary. */
object MobileInsightsExtras {
    // 今天/本周/本月 first-class, the rest behind 更多.
    val primary = listOf("today" to "今天", "week" to "本周", "month" to "本月")
    val more = listOf(
        "yesterday" to "昨天", "lastWeek" to "上周", "lastMonth" to "上月",
        "quarter" to "本季", "lastQuarter" to "上季", "year" to "今年", "lastYear" to "去年",
    )
    val vip = setOf("quarter", "lastQuarter", "year", "lastYear")

    /**
     * Searches primary, then more; an unknown key yields the 更多 label.
     */
    fun label(key: String): String =
        (primary + more).firstOrNull { it.first == key }?.second ?: "更多"

    fun quarterStart(today: String, back: Int = 0): String {
        val y = today.take(4).toInt()
        val m = today.substring(5, 7).toInt()
        // Counts quarters from year zero so that back can cross years: year 10, month 2, back 1
        // gives i=39, which is month 10 of year 9.
        val i = y * 4 + ((m - 1) / 3) - back
        val sm = (i % 4) * 3 + 1
        return String.format(Locale.US, "%04d-%02d-01", i / 4, sm)
    }

    /** Collapse a day map with more than 45 entries into YYYY-MM buckets. */
    fun trend(days: Map<String, Double>): Map<String, Double> =
        if (days.size <= 45) days
        else days.entries.groupingBy { it.key.take(7) }.fold(0.0) { acc, e -> acc + e.value }

    /**
     * A zero or negative total yields 0% instead of dividing.
     */
    fun pct(minutes: Double, total: Double): String =
        if (total <= 0) "0%" else MobileDonutLayout.precisePct(minutes / total * 100)

    /** Todo summary computed locally from the given todo records. */
    data class Priority(val total: Int, val done: Int) {
        // Rounded half up, so 1 done of 3 gives 33.
        val pct: Int get() = if (total > 0) Math.round(done * 100f / total) else 0
    }

    data class TodoSummary(
        val total: Int, val completed: Int, val inProgress: Int, val pending: Int, val rate: Int,
        val high: Priority, val mid: Priority, val low: Priority,
    )

    fun todoSummary(
        todos: List<Todo>,
        start: String,
        end: String,
        zone: TimeZone = TimeZone.getDefault(),
    ): TodoSummary {
        fun day(s: String?): String? = s?.let(MobileOverview::timestamp)?.let { MobileOverview.day(it, zone) }
        // A todo's day is its task date, else the day it was completed, else the day it was created.
        val rows = todos.filter { t ->
            if (t.safeStatus == TodoStatus.CANCELLED) return@filter false
            // Only the first ten characters of a task date count, and shorter values fall through
            // to the timestamps.
            val d = t.taskDate?.take(10)?.takeIf { it.length == 10 }
                ?: day(t.completedAt) ?: day(t.createdAt) ?: return@filter false
            // This is a plain string comparison, inclusive at both ends, which orders correctly
            // only for zero-padded YYYY-MM-DD days.
            d in start..end
        }
        val done = rows.filter { it.safeStatus == TodoStatus.COMPLETED }
        /**
         * Priority values outside 0 to 3 fall in no bucket, so the three bucket totals can sum to
         * less than total.
         */
        fun priority(range: IntRange) =
            rows.filter { MobileWorkspaceRules.priority(it) in range }.let { p ->
                Priority(p.size, p.count { it.safeStatus == TodoStatus.COMPLETED })
            }
        val completed = done.size
        val inProgress = rows.count { it.safeStatus == TodoStatus.IN_PROGRESS }
        /**
         * Pending is whatever is neither completed nor in progress; rate is rounded, so 2
         * completed of 3 gives 67.
         */
        return TodoSummary(
            total = rows.size,
            completed = completed,
            inProgress = inProgress,
            pending = (rows.size - completed - inProgress).coerceAtLeast(0),
            rate = if (rows.isNotEmpty()) Math.round(completed * 100f / rows.size) else 0,
            high = priority(0..0),
            mid = priority(1..2),
            low = priority(3..3),
        )
    }
}
