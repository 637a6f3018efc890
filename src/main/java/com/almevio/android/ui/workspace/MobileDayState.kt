/*
 * Holds the UI state for one workspace day's time records and turns those records into summaries
 * for a given day. The on, summaryAll and summary methods follow the same path. Each parses a
 * record's start and end, drops records with unparseable times, and then either clips them with
 * MobileRecordTimeRules or keeps only records that start inside the day window. summaryAll and
 * summary wrap the surviving records as entries tagged with the record's primary statistic, and
 * they differ only in the MobileOverview function they call and the extra true flag that summary
 * passes.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.me.MobileOverview
import java.util.TimeZone

/**
 * The defaults describe an unloaded state, and the day default is recomputed for each instance
 * built without an explicit day.
 */
data class MobileDayState(
    val records: List<TimeRecord> = emptyList(),
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
    val day: String = MobileWorkspaceRules.today(),
    val locked: Boolean = false,
    val historyDays: Int? = 30,
    val weekMinutes: List<Pair<String, Int>> = emptyList(),
    val weekLoading: Boolean = false,
) {
    /**
     * A record is kept only when both timestamps parse and clip returns non-null for the day.
     */
    fun on(day: String): List<TimeRecord> = records.filter { record ->
        val start = MobileOverview.timestamp(record.startTime)
        val end = MobileOverview.timestamp(record.endTime)
        start != null && end != null && MobileRecordTimeRules.clip(start, end, day) != null
    }

    fun summaryAll(
        day: String,
        clipToDay: Boolean = true,
        /** Zone used for the day boundaries when records are not clipped. */
        zone: TimeZone = TimeZone.getDefault(),
    ): MobileOverview.Summary {
        // The window runs from offset 0 to offset 1440 in the given zone, and it also becomes the
        // Week passed to the summarizer.
        val start = MobilePlanRules.date(day, 0, zone)
        val end = MobilePlanRules.date(day, 1440, zone)
        return MobileOverview.summarizeAll(
            records.mapNotNull { record ->
                val startTime = MobileOverview.timestamp(record.startTime) ?: return@mapNotNull null
                val endTime = MobileOverview.timestamp(record.endTime) ?: return@mapNotNull null
                val clipped = if (clipToDay) {
                    MobileRecordTimeRules.clip(startTime, endTime, day) ?: return@mapNotNull null
                } else {
                    // The window is half-open, so a record starting exactly at end is excluded,
                    // and a kept record's end time can still run past the day.
                    if (startTime < start || startTime >= end) return@mapNotNull null
                    startTime to endTime
                }
                MobileOverview.Entry(
                    clipped.first,
                    clipped.second,
                    listOf(MobileRecordStatistics.primary(record)),
                )
            },
            MobileOverview.Week(start, end),
        )
    }

    fun summary(
        day: String,
        clipToDay: Boolean = true,
        /** Zone used for the day boundaries when records are not clipped. */
        zone: TimeZone = TimeZone.getDefault(),
    ): MobileOverview.Summary {
        val start = MobilePlanRules.date(day, 0, zone)
        val end = MobilePlanRules.date(day, 1440, zone)
        return MobileOverview.summarize(
            records.mapNotNull { record ->
                val startTime = MobileOverview.timestamp(record.startTime) ?: return@mapNotNull null
                val endTime = MobileOverview.timestamp(record.endTime) ?: return@mapNotNull null
                val clipped = if (clipToDay) {
                    MobileRecordTimeRules.clip(startTime, endTime, day) ?: return@mapNotNull null
                } else {
                    if (startTime < start || startTime >= end) return@mapNotNull null
                    startTime to endTime
                }
                MobileOverview.Entry(
                    clipped.first,
                    clipped.second,
                    listOf(MobileRecordStatistics.primary(record)),
                )
            },
            MobileOverview.Week(start, end),
            true,
        )
    }

}
