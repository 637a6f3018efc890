/*
 * Loads every time record that overlaps one day, or the week up to that day, by paging through the
 * record query and keeping only rows that intersect the window. MobileRecordPages is given each
 * page's row keys and reports which rows to take and whether another page follows.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.me.MobileRecordPages
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

private class RecordRowsLoader(
    private val day: String,
    private val includeWeek: Boolean,
    private val viewModel: MobileWorkspaceViewModel,
) {
    suspend fun load(scope: CoroutineScope): List<TimeRecord> {
        // Rejects a day that cannot be parsed.
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day)?.time
            ?: error("日期无效")
        // Week mode resolves its boundaries in the zone from the user's statistics settings, while
        // a single day uses the device's default zone.
        val zone = if (includeWeek) MobileRecordStatistics.zone(viewModel.tokens.user) else TimeZone.getDefault()
        val from = if (includeWeek) {
            val clamp = MobilePlanRules.date(day, 12 * 60, zone)
            MobileOverview.day(MobileOverview.week(clamp, zone).start, zone)
        } else day
        val output = mutableListOf<TimeRecord>()
        val pages = MobileRecordPages()
        var targetPage = 1
        do {
            scope.ensureActive()
            val range = RecordQueryWindow.resolve(from, day, zone, true)
            val page = viewModel.records.getRecords(range.first, range.second, 500, targetPage, true).getOrThrow()
            // Rows without an id are identified by their start, end and content instead.
            val (loaded, hasNext) = pages.accept(page.records.map { record ->
                record.id?.toString()
                    ?: "${record.startTime}|${record.endTime}|${record.content}"
            }, targetPage, page.pagination.pages)
            loaded.forEach { index ->
                val record = page.records[index]
                val start = MobileOverview.timestamp(record.startTime) ?: error("记录时间格式无法识别")
                val end = MobileOverview.timestamp(record.endTime) ?: error("记录时间格式无法识别")
                // Keeps records that overlap the span from midnight of from to the end of day, so
                // a record running from 23:30 the evening before the window to 00:30 inside it is
                // still kept.
                if (start < MobilePlanRules.date(day, 24 * 60, zone) && end > MobilePlanRules.date(from, 0, zone)) {
                    output += record
                }
            }
            targetPage += 1
        } while (hasNext)
        return output
    }
}
