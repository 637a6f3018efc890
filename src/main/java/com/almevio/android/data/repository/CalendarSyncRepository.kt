/*
 * Moves device calendar events to the AlmeVio server and reads server records back. Import
 * drops events whose ids CalendarSyncManager already stores, turns the rest into
 * CalendarImportRecord objects, posts them in chunks, and then adds the ids of accepted chunks to
 * the stored set. Fetching pages through records with CalendarHistoryLoader and stops if the login
 * token changes partway through. Both public methods catch every exception and return a Result
 * instead of throwing. Times are formatted by one shared formatter fixed to the Asia/Shanghai
 * zone.
 */
package com.almevio.android.data.repository

import android.content.Context
import android.util.Log
import com.almevio.android.data.manager.CalendarEvent
import com.almevio.android.data.manager.CalendarHistoryLoader
import com.almevio.android.data.manager.CalendarHistoryPage
import com.almevio.android.data.manager.CalendarSyncManager
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.ApiService
import com.almevio.android.network.BatchImportRequest
import com.almevio.android.network.CalendarImportRecord
import com.almevio.android.network.RetrofitClient
import com.almevio.android.utils.TokenManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CalendarSyncRepository(context: Context) {
    
    /**
     * Built when the repository is constructed: a creation error is logged and rethrown, so the
     * constructor itself fails.
     */
    private val apiService: ApiService = run {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            RetrofitClient.getRetrofit(context).create(ApiService::class.java).also {
                Log.d("RetrofitClient", "Service ApiService created successfully")
            }
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }
    private val tokens = TokenManager(context)
    /**
     * The XXX pattern writes the zone offset with a colon, so every output ends in +08:00.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("Asia/Shanghai")
    }

    suspend fun importCalendarEventsToAlmeVio(
        context: Context,
        events: List<CalendarEvent>
    ): Result<SyncStats> {
        // Keeps each record next to its source event so that an accepted chunk can report which
        // event ids to mark as synced.
        data class EventWithRecord(
            val event: CalendarEvent,
            val record: com.almevio.android.network.CalendarImportRecord
        )

        try {
            if (events.isEmpty()) {
                return Result.success(SyncStats(0, 0, 0, 0))
            }

            val syncedIds = CalendarSyncManager.getSyncedEventIds(context)

            val toImport = events.filter { !syncedIds.contains(it.id) }

            /**
             * Only events that were already synced count as skipped.
             */
            val skippedFromCheck = events.size - toImport.size

            if (toImport.isEmpty()) {
                return Result.success(SyncStats(events.size, 0, skippedFromCheck, 0))
            }

            /**
             * Events with a blank title or a failed conversion are dropped here and appear in no
             * counter. For example, 10 events with 3 already synced and 1 untitled, all else
             * accepted, give SyncStats(10, 6, 3, 0).
             */
            val eventRecordPairs = toImport.mapNotNull { event ->
                val record = convertEventToRecord(event)
                if (record != null) {
                    EventWithRecord(event, record)
                } else {
                    null
                }
            }

            /**
             * 250 pairs become chunks of 100, 100 and 50, one request each.
             */
            val chunks = eventRecordPairs.chunked(100)
            var totalImported = 0
            var totalFailed = 0

            val newlyImportedIds = mutableSetOf<Long>()
            for (chunk in chunks) {
                val batchRequest = BatchImportRequest(
                    records = chunk.map { it.record },
                    importSource = "android_calendar",
                    skipDuplicates = true
                )

                val response = apiService.batchImportRecords(batchRequest)

                // A chunk counts as imported only if the HTTP call succeeds and the body reports
                // success. The whole chunk is counted together, either as imported or as failed.
                if (response.isSuccessful && response.body()?.success == true) {
                    totalImported += chunk.size
                    chunk.forEach { pair ->
                        newlyImportedIds.add(pair.event.id)
                    }
                } else {
                    // Ids from failed chunks are not stored, so the next import sends those events
                    // again.
                    totalFailed += chunk.size
                    // Reading the error body can throw. It falls back to null so that logging
                    // cannot abort the loop.
                    val errorBody = try { response.errorBody()?.string() } catch (e: Exception) { null }
                    Log.e(
                        "CalendarSyncRepository",
                        "批量导入失败: HTTP ${response.code()}, message=${response.body()?.message}, errorBody=$errorBody"
                    )
                    chunk.forEach { pair ->
                        Log.e(
                            "CalendarSyncRepository",
                            "失败记录: title=${pair.event.title}, start=${pair.record.startTime}, end=${pair.record.endTime}, tags=${pair.record.tags}, content_len=${pair.record.content.length}"
                        )
                    }
                }
            }

            /**
             * Ids are saved only after every chunk has run. An exception thrown partway through
             * skips this save, even for chunks that were already accepted.
             */
            if (newlyImportedIds.isNotEmpty()) {
                // The union keeps the ids from earlier syncs as well as the new ones.
                CalendarSyncManager.saveSyncedEventIds(context, syncedIds + newlyImportedIds)
            }

            val finalSkipped = skippedFromCheck
            val result = SyncStats(events.size, totalImported, finalSkipped, totalFailed)

            return Result.success(result)

        } catch (e: Exception) {
            Log.e("CalendarSyncRepository", "导入异常: ${e.message}", e)
            return Result.failure(Exception("导入失败: ${e.message}"))
        }
    }

    suspend fun fetchAlmeVioRecords(startDate: String, endDate: String): Result<List<TimeRecord>> {
        return try {
            val startToken = tokens.getToken()
            // A blank token fails this check, and the catch below turns it into a failure Result.
            check(startToken.isNotBlank())
            // The token is compared on every page. If the account changes mid-load, the whole load
            // fails instead of mixing records from two accounts.
            val pages = CalendarHistoryLoader.load { page ->
                val response = apiService.getRecords(startDate, endDate, 100, page)
                val endToken = tokens.getToken()
                if (startToken != endToken) throw IllegalStateException("账号已变化，请重试")
                // A failed HTTP status gives a null body here. Any bad page fails the whole fetch,
                // so a partial list is never returned.
                val body = response.takeIf { it.isSuccessful }?.body()
                if (body == null || !body.success) {
                    throw IllegalStateException("获取记录失败，请重新同步；未导出不完整数据。")
                }
                val data = body.data ?: throw IllegalStateException("记录分页格式无法识别")
                // The server's page count goes to the loader along with the records.
                CalendarHistoryPage(data.records, data.pagination.pages)
            }
            Result.success(pages)
        } catch (e: Exception) {
            Log.e("CalendarSyncRepository", "获取记录异常: ${e.message}", e)
            Result.failure(Exception("获取记录失败: ${e.message}"))
        }
    }

    /**
     * Returns null for a blank title or for any exception during conversion.
     */
    private fun convertEventToRecord(event: CalendarEvent): com.almevio.android.network.CalendarImportRecord? {
        if (event.title.isBlank()) {
            Log.w("CalendarSyncRepository", "跳过空标题事件: id=${event.id}, calendarName=${event.calendarName}")
            return null
        }
        
        return try {
            // Uses the Shanghai zone so that all-day events snap to midnight there.
            val tz = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))

            // An all-day event becomes midnight to one hour later. An event whose end is not after
            // its start gets one hour from its start, so start == end gives end = start + 3600000.
            // Any other event keeps its times.
            val (finalStartMs, finalEndMs) = if (event.isAllDay) {
                tz.timeInMillis = event.startTime
                tz.set(Calendar.HOUR_OF_DAY, 0)
                tz.set(Calendar.MINUTE, 0)
                tz.set(Calendar.SECOND, 0)
                tz.set(Calendar.MILLISECOND, 0)
                val dayStart = tz.timeInMillis
                dayStart to (dayStart + 3600000L)
            } else if (event.endTime <= event.startTime) {
                event.startTime to (event.startTime + 3600000L)
            } else {
                event.startTime to event.endTime
            }

            // Tags are the calendar name, if it is not empty, plus an all-day marker for all-day
            // events.
            val tags = buildList {
                if (event.calendarName.isNotEmpty()) {
                    add(event.calendarName)
                }
                if (event.isAllDay) {
                    add("全天事件")
                }
            }

            CalendarImportRecord(
                startTime = sdf.format(Date(finalStartMs)),
                endTime = sdf.format(Date(finalEndMs)),
                content = event.title,
                tags = tags,
                importSource = "android_calendar"
            )
        } catch (e: Exception) {
            Log.e("CalendarSyncRepository", "转换事件失败: ${event.title}, ${e.message}")
            null
        }
    }
}
