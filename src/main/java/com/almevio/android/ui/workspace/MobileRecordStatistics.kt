/*
 * Turns time records into chart data. Select filters records to a day range in a chosen zone.
 * Totals then sums durations per top-level tag, and hours spreads each record across the 24 clock
 * hours. Zone resolves the user's timezone, and elapsedMillis supplies durations throughout.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.User
import com.almevio.android.ui.me.MobileOverview

/**
 * Record statistics: period selection, totals per primary tag and the per-hour distribution
 * in a given zone.
 */
object MobileRecordStatistics {
    /**
     * Only IDs the JVM knows are accepted, so an unknown setting falls back instead of becoming
     * GMT.
     */
    private val zones = java.util.TimeZone.getAvailableIDs().toSet()

    fun zone(user: User?, fallback: java.util.TimeZone = java.util.TimeZone.getDefault()): java.util.TimeZone {
        // The settings timezone wins over the profile one; blank values and "auto" are skipped.
        val configured = listOf(user?.settings?.timezone, user?.timezone)
            .firstOrNull { it?.isNotBlank() == true && it != "auto" && it in zones }
        return configured?.let(java.util.TimeZone::getTimeZone) ?: fallback
    }

    /**
     * Returns 0 when either timestamp is null or the end is not after the start; callers treat 0
     * as excluded.
     */
    fun elapsedMillis(row: TimeRecord): Long {
        val start = MobileOverview.timestamp(row.startTime) ?: return 0L
        val end = MobileOverview.timestamp(row.endTime) ?: return 0L
        return (end - start).takeIf { it > 0L } ?: 0L
    }

    /** Top-level segment of the first non-empty tag path, falling back to the hierarchical tags. */
    fun primary(row: TimeRecord): String {
        // Normalizes " Work / / Code " to "Work/Code".
        fun clean(value: String) = value.split("/").map(String::trim).filter(String::isNotEmpty).joinToString("/")
        val tags = row.tags ?: emptyList()
        val direct = tags.firstNotNullOfOrNull {
            clean(it).ifEmpty { null }
        }
        val hierarchical = (row.hierarchicalTags ?: emptyList()).firstNotNullOfOrNull { tag ->
            clean(tag.full.orEmpty()).ifEmpty {
                // When full is blank, rebuilds the path from the non-null levels.
                clean(listOfNotNull(tag.primary, tag.secondary, tag.tertiary).joinToString("/"))
            }.ifEmpty { null }
        }
        // For example, "Work/Code" gives "Work"; a row with no usable tag goes to the unclassified
        // bucket.
        return (direct ?: hierarchical)?.substringBefore('/') ?: "未分类"
    }

    /** Records with a positive duration whose start day in [zone] lies within start..end, deduplicated by id. */
    fun select(rows: List<TimeRecord>, start: String, end: String, zone: java.util.TimeZone): List<TimeRecord> {
        // Rows with a repeated id are dropped, while rows without an id are all kept.
        val seen = mutableSetOf<Int>()
        return rows.filter { row ->
            val startMillis = MobileOverview.timestamp(row.startTime) ?: return@filter false
            if (elapsedMillis(row) <= 0L) return@filter false
            val day = MobileOverview.day(startMillis, zone)
            // Days compare as strings, so start and end must use the same format as
            // MobileOverview.day.
            day in start..end && (row.id == null || seen.add(row.id))
        }
    }

    /**
     * Fixed grey for the unclassified bucket, otherwise the library's sub-tag color.
     */
    fun resolveTagColor(fullPath: String, tagColors: Map<String, String>, index: Int = 0, total: Int = 1): String =
        if (fullPath == "未分类") "#9C9AA8"
        else MobileLibraryRules.resolveSubTagColor(fullPath, tagColors, index, total)

    fun totals(rows: List<TimeRecord>): Map<String, Long> =
        rows.fold(linkedMapOf<String, Long>()) { acc, row ->
            val elapsed = elapsedMillis(row)
            // Rows with zero duration are skipped and never create an empty bucket; keys keep
            // first-seen order.
            if (elapsed > 0L) acc[primary(row)] = (acc[primary(row)] ?: 0L) + elapsed
            acc
        }

    fun hours(rows: List<TimeRecord>, zone: java.util.TimeZone): LongArray {
        val out = LongArray(24)
        rows.forEach { row ->
            val start = MobileOverview.timestamp(row.startTime) ?: return@forEach
            val end = MobileOverview.timestamp(row.endTime) ?: return@forEach
            if (end <= start) return@forEach
            var cursor = start
            var guard = 0
            // Walks hour boundaries; the guard caps each record at 24,000 slices.
            while (cursor < end && guard++ < 24_000) {
                val cal = java.util.Calendar.getInstance(zone).apply { timeInMillis = cursor }
                val hour = cal.get(java.util.Calendar.HOUR_OF_DAY)
                cal.set(java.util.Calendar.MINUTE, 0)
                cal.set(java.util.Calendar.SECOND, 0)
                cal.set(java.util.Calendar.MILLISECOND, 0)
                cal.add(java.util.Calendar.HOUR_OF_DAY, 1)
                // If adding an hour does not move past the cursor, a fixed one-hour step keeps the
                // loop advancing.
                val next = cal.timeInMillis.takeIf { it > cursor } ?: (cursor + 3_600_000L)
                val sliceEnd = minOf(end, next)
                // For example, 09:40–11:15 adds 20 minutes to hour 9, 60 minutes to hour 10 and 15
                // minutes to hour 11.
                out[hour] += sliceEnd - cursor
                cursor = sliceEnd
            }
        }
        return out
    }
}
