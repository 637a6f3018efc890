/*
 * Pulls history page by page from page 1 through the supplied reader and gathers the records that
 * MobileRecordPages keeps, stopping when it reports no further page.
 */
package com.almevio.android.data.manager

import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.me.MobileRecordPages

object CalendarHistoryLoader {
    suspend fun load(read: suspend (Int) -> CalendarHistoryPage): List<TimeRecord> {
        val out = mutableListOf<TimeRecord>()
        val pages = MobileRecordPages()
        var page = 1
        var result = read(page)
        while (true) {
            // Records without an id are keyed by their time span and content.
            val (kept, more) = pages.accept(result.records.map { it.id?.toString() ?: "${it.startTime}|${it.endTime}|${it.content}" }, page, result.pages)
            // kept holds indexes into this page's records, so the output follows kept's order.
            out += kept.map { result.records[it] }
            if (!more) return out
            page += 1
            result = read(page)
        }
    }
}
