/*
 * Computes the Monday-to-Monday week around a moment, totals entry durations in that window by the
 * first segment of each entry's first tag, and renders results as day strings and compact
 * hour-minute labels. `week()` supplies the bounds that `summarize` and `summarizeAll` filter on,
 * so entries and weeks must use the same epoch-millisecond clock. `timestamp` turns server strings
 * into those milliseconds. No helper keeps state between calls.
 */
package com.almevio.android.ui.me

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Pure helpers that total entries per category within a Monday-first week
 * and format dates, timestamps and durations.
 */
object MobileOverview {
    /**
     * Times are epoch milliseconds. Only the first tag decides the category, and an end before the
     * start contributes nothing.
     */
    data class Entry(val start: Long, val end: Long, val tags: List<String>)

    /**
     * Half-open range: start is Monday midnight, and end is the next Monday midnight.
     */
    data class Week(val start: Long, val end: Long)

    data class Category(val name: String, val minutes: Double, val percent: Int)

    data class Summary(val totalMinutes: Double, val categories: List<Category>)

    fun week(
        now: Long = System.currentTimeMillis(),
        zone: TimeZone = TimeZone.getDefault(),
    ): Week {
        val calendar = Calendar.getInstance(zone).apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Calendar.MONDAY is 2; this maps today's weekday to 0..6 in the
            // app's Monday-first week.
            val daysSinceMonday = (get(Calendar.DAY_OF_WEEK) + 5) % 7
            // Sunday gives (1 + 5) % 7 = 6, so the date steps back six days; Monday gives 0 and
            // stays put.
            add(Calendar.DAY_OF_MONTH, -daysSinceMonday)
        }
        val start = calendar.timeInMillis
        /**
         * Adding calendar days rather than 7 × 24 h keeps the end at local midnight across a
         * daylight-saving change.
         */
        calendar.add(Calendar.DAY_OF_MONTH, 7)
        return Week(start, calendar.timeInMillis)
    }

    /** Top four categories; with [includeOther] and more than four categories,
     * the top three plus an "其他" bucket holding the rest. */
    fun summarize(entries: List<Entry>, week: Week, includeOther: Boolean = false): Summary {
        val byCategory = linkedMapOf<String, Long>()
        var totalMillis = 0L
        // Only the start is tested, so an entry crossing the week end counts in full.
        entries.filter { it.start >= week.start && it.start < week.end }.forEach { entry ->
            val duration = (entry.end - entry.start).coerceAtLeast(0L)
            if (duration <= 0L) return@forEach
            // A first tag "Work/Deep" counts as "Work", and a missing or blank prefix falls into
            // "未分类". Unlike `summarizeAll`, names are not trimmed, so " Work" and "Work" stay
            // separate.
            val category = entry.tags.firstOrNull()?.substringBefore('/')?.ifBlank { "未分类" } ?: "未分类"
            byCategory[category] = (byCategory[category] ?: 0L) + duration
            totalMillis += duration
        }
        val sorted = byCategory.entries
            .sortedWith(compareByDescending<Map.Entry<String, Long>> { it.value }.thenBy { it.key })
        val shown = sorted.take(4).map { (name, millis) ->
            Category(name, millis / 60_000.0, (millis.toDouble() / totalMillis * 100).roundToInt())
        }
        val total = totalMillis / 60_000.0
        val categories = if (!includeOther || byCategory.size <= 4) shown else {
            // This value is taken from the total rather than summed from the rest, so minutes of
            // 40, 30, 20, 6 and 4 give the top three plus "其他" at 10 minutes and 10 percent.
            val otherMinutes = total - shown.take(3).sumOf { it.minutes }
            val otherPercent = (otherMinutes / total * 100).roundToInt()
            shown.take(3) + Category("其他", otherMinutes, otherPercent)
        }
        return Summary(total, categories)
    }

    /** Like [summarize], but keeps every top-level category and trims its name. */
    fun summarizeAll(entries: List<Entry>, week: Week): Summary {
        val byCategory = linkedMapOf<String, Long>()
        var totalMillis = 0L
        entries.filter { it.start >= week.start && it.start < week.end }.forEach { entry ->
            val duration = (entry.end - entry.start).coerceAtLeast(0L)
            if (duration <= 0L) return@forEach
            val category = entry.tags.firstOrNull()?.substringBefore('/')?.trim().orEmpty().ifBlank { "未分类" }
            byCategory[category] = (byCategory[category] ?: 0L) + duration
            totalMillis += duration
        }
        return Summary(
            totalMinutes = totalMillis / 60_000.0,
            categories = byCategory.entries
                .sortedWith(compareByDescending<Map.Entry<String, Long>> { it.value }.thenBy { it.key })
                .map { (name, millis) ->
                    Category(name, millis / 60_000.0, if (totalMillis > 0) (millis.toDouble() / totalMillis * 100).roundToInt() else 0)
                },
        )
    }

    /**
     * Locale.US keeps ASCII digits, and a new formatter per call avoids sharing a SimpleDateFormat
     * across threads.
     */
    fun day(value: Long, zone: TimeZone = TimeZone.getDefault()): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        .apply { timeZone = zone }
        .format(Date(value))

    fun timestamp(value: String?): Long? {
        var normalized = value?.trim() ?: return null
        // Shapes the input for the patterns: a space after the date becomes 'T', a fraction of any
        // length is cut or padded to three digits (.5 → .500, .123456 → .123), and a +0800 offset
        // becomes +08:00.
        normalized = normalized.replace(Regex("^(\\d{4}-\\d{2}-\\d{2}) "), "$1T")
        normalized = normalized.replace(Regex("\\.(\\d+)(?=Z|[+-]\\d{2}:?\\d{2}$|$)")) {
            "." + it.groupValues[1].take(3).padEnd(3, '0')
        }
        normalized = normalized.replace(Regex("([+-]\\d{2})(\\d{2})$"), "$1:$2")
        // Timestamps without an offset are read in Asia/Shanghai, whatever the
        // device's time zone.
        val analytics = TimeZone.getTimeZone("Asia/Shanghai")
        val patterns = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
        )
        // Patterns are tried from most to least specific. Non-lenient parsing plus the full-length
        // position check rejects trailing text, and null is returned when no pattern fits.
        return patterns.firstNotNullOfOrNull { pattern ->
            val parser = SimpleDateFormat(pattern, Locale.US).apply {
                isLenient = false
                timeZone = analytics
            }
            val position = ParsePosition(0)
            parser.parse(normalized, position)?.takeIf { position.index == normalized.length }?.time
        }
    }

    fun duration(minutes: Double): String {
        val rounded = minutes.roundToInt().coerceAtLeast(0)
        // 125.4 gives "2h 5m", 120 gives "2h" after " 0m" is dropped, 59.6 rounds to 60 and gives
        // "1h", and negative input shows "0m".
        return if (rounded >= 60) "${rounded / 60}h ${rounded % 60}m".replace(" 0m", "") else "${rounded}m"
    }
}
