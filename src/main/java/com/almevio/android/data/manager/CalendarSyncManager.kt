/*
 * Reads the device's calendars and events through the CalendarContract provider, and mirrors app
 * records into a calendar as events. readEvents drops any event that is itself a mirror, so
 * mirrored records are not read back as device events. applyMirrorMutation is the write path. It
 * finds a record's event through a per-user mapping table, or else by searching for the record's
 * mirror marker. It then checks ownership, recurrence and writability before it deletes, updates
 * or inserts, and finally saves the mapping. The mapping and the synced-id list are stored as Gson
 * JSON in one private SharedPreferences file.
 */
package com.almevio.android.data.manager

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.almevio.android.utils.TokenManager
import java.util.TimeZone

object CalendarSyncManager {
    private val gson = Gson()
    /**
     * Paired with the account name "almevio@local", this display name identifies the app's own
     * calendar both in getOrCreateAlmeVioCalendar and in the ownership check of
     * applyMirrorMutation, so changing it stops both from finding a calendar created earlier.
     */
    const val ALMEVIO_CALENDAR_NAME = "时迹 AlmeVio"
    private const val PREFS_NAME = "almevio_prefs"
    /**
     * Holds one JSON list for the whole device, not split per user like the mapping key.
     */
    private const val KEY_SYNCED_EVENT_IDS = "calendar_synced_event_ids"
    /**
     * Mapping entries are written under "<key>.v2.<userId>"; the bare key is only read, as a
     * fallback when no per-user entry exists.
     */
    private const val KEY_MAPPING = "calendar_sync_mapping"

    /**
     * Lists every calendar the provider exposes, ordered by display name; returns an empty list
     * when the query yields no cursor.
     */
    fun getAvailableCalendars(context: Context): List<DeviceCalendar> {
        val calendars = mutableListOf<DeviceCalendar>()
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR
        )

        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            null,
            null,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        )?.use { cursor ->
            val idCol = cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID)
            val nameCol = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)
            val accountCol = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME)
            // The colour column is looked up leniently: getColumnIndex gives -1 when it is absent,
            // and the colour then becomes 0.
            val colorCol = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR)

            while (cursor.moveToNext()) {
                calendars.add(
                    DeviceCalendar(
                        id = cursor.getLong(idCol),
                        displayName = cursor.getString(nameCol) ?: "未知日历",
                        accountName = cursor.getString(accountCol) ?: "",
                        color = if (colorCol >= 0) cursor.getInt(colorCol) else 0
                    )
                )
            }
        }
        return calendars
    }

    fun readEvents(
        context: Context,
        calendarIds: Set<Long>,
        startMs: Long,
        endMs: Long
    ): List<CalendarEvent> {
        // With no calendars selected there is nothing to match, so it returns before building the
        // placeholder list.
        if (calendarIds.isEmpty()) return emptyList()
        val events = mutableListOf<CalendarEvent>()
        val projection = arrayOf(
            CalendarContract.Events._ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.CUSTOM_APP_URI
        )

        // One "?" per calendar id, and selectionArgs must list the ids first and then start and
        // end in the same order. For ids {3, 7}, start 1000 and end 2000, this gives "IN (?,?)"
        // with args ["3","7","1000","2000"]. Only DTSTART is filtered, inclusive at both ends, so
        // an event that starts before startMs is excluded even if it overlaps the range. Rows
        // flagged DELETED are skipped.
        val selection = """
            (${CalendarContract.Events.CALENDAR_ID} IN (${calendarIds.joinToString(",") { "?" }}))
            AND ${CalendarContract.Events.DTSTART} >= ?
            AND ${CalendarContract.Events.DTSTART} <= ?
            AND ${CalendarContract.Events.DELETED} = 0
        """.trimIndent()

        val selectionArgs = calendarIds.map { it.toString() }.toMutableList()
        selectionArgs.add(startMs.toString())
        selectionArgs.add(endMs.toString())

        // Names come from a separate query keyed by calendar id; an id that is missing from the
        // result falls back to the default label when events are built.
        val calendarNames = getCalendarNames(context, calendarIds)

        context.contentResolver.query(
            CalendarContract.Events.CONTENT_URI,
            projection,
            selection,
            selectionArgs.toTypedArray(),
            CalendarContract.Events.DTSTART + " ASC"
        )?.use { cursor ->
            val idCol = cursor.getColumnIndex(CalendarContract.Events._ID)
            val titleCol = cursor.getColumnIndex(CalendarContract.Events.TITLE)
            val startCol = cursor.getColumnIndex(CalendarContract.Events.DTSTART)
            val endCol = cursor.getColumnIndex(CalendarContract.Events.DTEND)
            val allDayCol = cursor.getColumnIndex(CalendarContract.Events.ALL_DAY)
            val calIdCol = cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID)
            val descriptionCol = cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)
            val customUriCol = cursor.getColumnIndex(CalendarContract.Events.CUSTOM_APP_URI)
            // The mapping values are event ids that applyMirrorMutation created or adopted; they
            // are read once per call, and the result is empty when no user is signed in.
            val mirroredIds = getMappingTable(context).values.toSet()

            while (cursor.moveToNext()) {
                // Rows are skipped silently when the id, title or start column is missing.
                if (idCol >= 0 && titleCol >= 0 && startCol >= 0) {
                    val eventId = cursor.getLong(idCol)
                    // Three independent filters drop mirror events: the id is in the mapping,
                    // CUSTOM_APP_URI has the mirror prefix, or the description starts with the
                    // mirror marker. The last filter catches mirrors whose custom URI is empty.
                    if (mirroredIds.contains(eventId)) {
                        continue
                    }
                    val customUri = if (customUriCol >= 0) cursor.getString(customUriCol) else null
                    if (customUri?.startsWith("almevio://calendar-mirror/") == true) {
                        continue
                    }
                    val description = if (descriptionCol >= 0) cursor.getString(descriptionCol) else null
                    if (description?.startsWith("替码记录 [almevio://calendar-mirror/") == true) {
                        continue
                    }
                    // A missing calendar column gives id 0, which then gets the default calendar
                    // name.
                    val calId = if (calIdCol >= 0) cursor.getLong(calIdCol) else 0L
                    // The end time falls back to start plus one hour (3600_000 ms) only when the
                    // DTEND column is absent or its value is null. An event counts as all-day only
                    // when ALL_DAY equals 1.
                    events.add(
                        CalendarEvent(
                            id = eventId,
                            title = cursor.getString(titleCol) ?: "(无标题)",
                            startTime = cursor.getLong(startCol),
                            endTime = if (endCol >= 0 && !cursor.isNull(endCol)) cursor.getLong(endCol) else cursor.getLong(startCol) + 3600_000L,
                            isAllDay = allDayCol >= 0 && cursor.getInt(allDayCol) == 1,
                            calendarId = calId,
                            calendarName = calendarNames[calId] ?: "日历"
                        )
                    )
                }
            }
        }
        return events
    }

    /**
     * Find or create the dedicated "时迹 AlmeVio" local calendar.
     * Returns the calendar ID, or -1 if it could not be created.
     */
    fun getOrCreateAlmeVioCalendar(context: Context): Long {
        // First check if already exists
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        )
        // Matches on both display name and account name and returns the first row's id; creation
        // happens only when no row matches.
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            "${CalendarContract.Calendars.CALENDAR_DISPLAY_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_NAME} = ?",
            arrayOf(ALMEVIO_CALENDAR_NAME, "almevio@local"),
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idCol = cursor.getColumnIndex(CalendarContract.Calendars._ID)
                if (idCol >= 0) return cursor.getLong(idCol)
            }
        }

        // Create new calendar
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ALMEVIO_CALENDAR_NAME)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ALMEVIO_CALENDAR_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, "almevio@local")
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF4CAF50.toInt())
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, "almevio@local")
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        }

        // Inserting a calendar requires the sync-adapter caller flag with a matching account name
        // and type. A local account type keeps the calendar on the device.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "almevio@local")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()

        val result = context.contentResolver.insert(uri, values)
        // The new id is parsed from the last path segment of the returned URI, so
        // ".../calendars/12" gives 12. It returns -1 when insert returns null or the segment is
        // not numeric. Provider exceptions here are not caught and reach the caller.
        return result?.lastPathSegment?.toLongOrNull() ?: -1L
    }

    /**
     * Create an event in the given calendar for a specific time range.
     */
    fun createCalendarEvent(
        context: Context,
        calendarId: Long,
        startMs: Long,
        endMs: Long,
        title: String,
        description: String = ""
    ): Long {
        // The stored EVENT_TIMEZONE is always "Asia/Shanghai" here, whereas applyMirrorMutation
        // stores the device default; start and end are absolute epoch milliseconds in both.
        val tz = TimeZone.getTimeZone("Asia/Shanghai")
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, description)
            put(CalendarContract.Events.DTSTART, startMs)
            put(CalendarContract.Events.DTEND, endMs)
            put(CalendarContract.Events.EVENT_TIMEZONE, tz.id)
        }

        // Any exception from the provider is logged and turned into -1, as is a null or
        // non-numeric result URI.
        return try {
            val uri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
            uri?.lastPathSegment?.toLongOrNull() ?: -1L
        } catch (e: Exception) {
            Log.e("CalendarSyncManager", "创建日历事件失败: ${e.message}")
            -1L
        }
    }

    /**
     * Get the recorded mapping: AlmeVio record ID -> calendar event ID
     */
    fun getMappingTable(context: Context): MutableMap<Int, Long> {
        // With no signed-in user there is no mapping, so readEvents then filters mirrors only by
        // their marker.
        val userId = TokenManager(context).getUser()?.id ?: return mutableMapOf()
        // Reads the per-user entry first and falls back to the bare key. Gson writes the Int keys
        // as JSON strings and parses them back through the TypeToken, and unparsable JSON yields
        // an empty map rather than an exception.
        val json = prefs(context).getString("$KEY_MAPPING.v2.$userId", null)
            ?: prefs(context).getString(KEY_MAPPING, null)
        if (json == null) return mutableMapOf()
        return try {
            val type = object : com.google.gson.reflect.TypeToken<MutableMap<Int, Long>>() {}.type
            gson.fromJson(json, type) ?: mutableMapOf()
        } catch (e: Exception) {
            mutableMapOf()
        }
    }

    /**
     * owner defaults to the user signed in at call time, and a null owner saves nothing. Only the
     * per-user key is written, so once it exists it overrides the bare-key fallback. apply()
     * persists asynchronously, but later reads in this process see the new value.
     */
    fun saveMappingTable(
        context: Context,
        map: Map<Int, Long>,
        owner: Int? = TokenManager(context).getUser()?.id
    ) {
        val userId = owner ?: return
        prefs(context).edit()
            .putString("$KEY_MAPPING.v2.$userId", gson.toJson(map))
            .apply()
    }

    /**
     * The JSON list is deduplicated into a set; missing or unparsable data gives an empty set.
     */
    fun getSyncedEventIds(context: Context): MutableSet<Long> {
        val json = prefs(context).getString(KEY_SYNCED_EVENT_IDS, null) ?: return mutableSetOf()
        return try {
            val type = object : com.google.gson.reflect.TypeToken<List<Long>>() {}.type
            (gson.fromJson<List<Long>>(json, type) ?: mutableListOf()).toMutableSet()
        } catch (e: Exception) {
            mutableSetOf()
        }
    }

    /**
     * The set is stored as a JSON list in its iteration order.
     */
    fun saveSyncedEventIds(context: Context, ids: Set<Long>) {
        prefs(context).edit()
            .putString(KEY_SYNCED_EVENT_IDS, gson.toJson(ids.toList()))
            .apply()
    }

    @Synchronized
    fun applyMirrorMutation(
        context: Context,
        owner: Int,
        mutation: CalendarMirrorMutation
    ) {
        // The token read at the start is the snapshot that every later validateSnapshot call
        // compares against.
        val token = TokenManager(context)
        val snapshotToken = token.getToken()
        // Aborts when the signed-in account, its token or the sync setting changed since the start
        fun validateSnapshot() {
            // A failed check throws IllegalStateException. It is re-run right before each provider
            // write, so an account switch, token change or sync disable during the call aborts
            // before anything is written.
            check(
                snapshotToken.isNotBlank() &&
                    token.getUser()?.id == owner &&
                    token.getToken() == snapshotToken &&
                    prefs(context).getBoolean("calendar_sync_to_calendar_enabled", false)
            ) { "账号或同步设置已变化" }
        }

        // Every precondition (snapshot, sync enabled, both calendar permissions) must hold before
        // the provider is touched at all.
        validateSnapshot()
        check(prefs(context).getBoolean("calendar_sync_to_calendar_enabled", false))
        val permissions = listOf(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        check(permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            "需要日历读写权限"
        }
        val resolver = context.contentResolver
        val mirrorUri = "almevio://calendar-mirror/$owner/${mutation.id}"
        val mapping = getMappingTable(context)
        var mappedEventId = mapping[mutation.id]
        var eventExists = false
        var targetCalendarId: Long? = null
        // Reads the mapped event by column position, so the projection order matters: 0 calendar,
        // 1 description, 2 deleted, 3 rrule, 4 rdate, 5 custom URI. A missing or deleted row
        // leaves eventExists false and falls through to the marker search, while a null cursor
        // aborts.
        if (mappedEventId != null) {
            var description: String? = null
            var customAppUri: String? = null
            resolver.query(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mappedEventId!!),
                arrayOf(CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DELETED, CalendarContract.Events.RRULE, CalendarContract.Events.RDATE, CalendarContract.Events.CUSTOM_APP_URI),
                null,
                null,
                null
            )?.use { cursor ->
                if (cursor.moveToFirst() && cursor.getInt(2) == 0) {
                    targetCalendarId = cursor.getLong(0)
                    description = cursor.getString(1)
                    customAppUri = cursor.getString(5)
                    // Recurring events, those with an RRULE or RDATE, are never modified.
                    check(cursor.getString(3).isNullOrEmpty() && cursor.getString(4).isNullOrEmpty()) {
                        "不修改重复日程"
                    }
                    eventExists = true
                }
            } ?: error("日历事件读取未确认")
            // The mapped id may now point at an unrelated event. It is accepted only if it carries
            // this record's exact identity (a matching custom URI, or an empty URI with the marker
            // line first in the description), or if it has no marker at all and sits in the
            // configured target calendar or the app's own calendar. A description that carries
            // record 43's marker, when the mutation is for 42, is marked but not matching, so the
            // call aborts.
            if (eventExists) {
                val mirrorLine = "替码记录 [$mirrorUri]"
                // An event carrying no mirror marker at all may only be taken over inside our own calendars
                val isUnmarked = customAppUri.isNullOrEmpty() &&
                    description?.startsWith("替码记录 [almevio://calendar-mirror/") != true
                val targetCalendar = prefs(context).getLong("calendar_sync_target_calendar_id", -1L)
                val inAlmeVioCalendar = resolver.query(
                    CalendarContract.Calendars.CONTENT_URI,
                    arrayOf(CalendarContract.Calendars._ID),
                    "${CalendarContract.Calendars._ID} = ? AND ${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.CALENDAR_DISPLAY_NAME} = ?",
                    arrayOf(targetCalendarId.toString(), "almevio@local", ALMEVIO_CALENDAR_NAME),
                    null
                )?.use { it.moveToFirst() } == true
                val hasMirrorIdentity = customAppUri == mirrorUri ||
                    (customAppUri.isNullOrEmpty() && description?.lineSequence()?.firstOrNull() == mirrorLine)
                check(
                    hasMirrorIdentity ||
                        (isUnmarked && (targetCalendarId == targetCalendar || inAlmeVioCalendar))
                ) { "映射事件不属于此记录，未修改日历" }
            }
        }
        // With no usable mapped event, it searches for a custom URI equal to mirrorUri or a
        // description starting with its marker line. More than one hit aborts, and a single
        // non-recurring hit is adopted and added to the mapping.
        if (!eventExists) {
            resolver.query(
                CalendarContract.Events.CONTENT_URI,
                arrayOf(CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.RRULE, CalendarContract.Events.RDATE),
                "(${CalendarContract.Events.CUSTOM_APP_URI} = ? OR ${CalendarContract.Events.DESCRIPTION} LIKE ?) AND ${CalendarContract.Events.DELETED} = 0",
                arrayOf(mirrorUri, "替码记录 [${mirrorUri}]%"),
                null
            )?.use { cursor ->
                check(cursor.count <= 1) { "发现重复镜像，请先核对日历" }
                if (cursor.moveToFirst()) {
                    check(cursor.getString(2).isNullOrEmpty() && cursor.getString(3).isNullOrEmpty())
                    mappedEventId = cursor.getLong(0)
                    targetCalendarId = cursor.getLong(1)
                    eventExists = true
                    mapping[mutation.id] = mappedEventId!!
                }
            } ?: error("镜像事件读取未确认")
        }
        val record = mutation.record
        // An existing event may only be changed in a calendar whose access level is at least
        // contributor.
        check(!eventExists || targetCalendarId?.isWritable(resolver) == true) { "对应日历不可写" }
        // A null record means delete. The delete is limited to the calendar read earlier, so a
        // moved event deletes nothing and the call aborts. The mapping entry is removed and saved
        // even when no event existed.
        if (record == null) {
            if (eventExists && mappedEventId != null) {
                validateSnapshot()
                val deleted = resolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mappedEventId!!), "${CalendarContract.Events.CALENDAR_ID} = ?", arrayOf(targetCalendarId.toString()))
                check(deleted > 0) { "日历删除未确认" }
            }
            mapping.remove(mutation.id)
            saveMappingTable(context, mapping, owner)
            return
        }
        // Rejects a record that belongs to another user; a null userId is allowed.
        check(record.userId == null || record.userId == owner)
        // A null result from dates() aborts before any write.
        val dates = record.dates() ?: error("记录时间未能确认")
        // The description becomes space-joined hashtags, so tags ["work", "gym"] give "#work
        // #gym". This replaces any marker line in the description, and from then on the identity
        // rests on CUSTOM_APP_URI.
        val values = ContentValues().apply {
            put(CalendarContract.Events.TITLE, record.content)
            put(CalendarContract.Events.DESCRIPTION, record.tags.joinToString(" ") { "#$it" })
            put(CalendarContract.Events.CUSTOM_APP_URI, mirrorUri)
            put(CalendarContract.Events.DTSTART, dates.first)
            put(CalendarContract.Events.DTEND, dates.second)
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // The update is limited to the calendar the event was found in; zero updated rows aborts
        // without saving the mapping.
        if (eventExists && mappedEventId != null) {
            validateSnapshot()
            val updated = resolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mappedEventId!!), values, "${CalendarContract.Events.CALENDAR_ID} = ?", arrayOf(targetCalendarId.toString()))
            check(updated > 0) { "日历更新未确认" }
        } else {
            validateSnapshot()
            // Uses the configured target calendar when its id is positive, and otherwise finds or
            // creates the app's own calendar. A -1 result or a read-only calendar aborts.
            val target = prefs(context).getLong("calendar_sync_target_calendar_id", -1L)
                .takeIf { it > 0 } ?: getOrCreateAlmeVioCalendar(context)
            check(target > 0) { "日历不可用" }
            check(target.isWritable(resolver)) { "目标日历不可写" }
            values.put(CalendarContract.Events.CALENDAR_ID, target)
            validateSnapshot()
            val createdId = resolver.insert(CalendarContract.Events.CONTENT_URI, values)?.lastPathSegment?.toLongOrNull()
            check(createdId != null) { "日历创建未确认" }
            // The mapping is saved only after a confirmed insert. If saving never happens, the
            // next call still finds the event through the custom-URI search above.
            mapping[mutation.id] = createdId
        }
        saveMappingTable(context, mapping, owner)
    }

    /**
     * A calendar counts as writable when its access level is at least CAL_ACCESS_CONTRIBUTOR; a
     * null cursor or a missing row gives false.
     */
    private fun Long.isWritable(resolver: ContentResolver): Boolean {
        return resolver.query(
            ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, this),
            arrayOf(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL),
            null,
            null,
            null
        )?.use { it.moveToFirst() && it.getInt(0) >= CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR } == true
    }

    /**
     * Maps calendar id to display name, with a null name replaced by the default label; an empty
     * id set returns an empty map without querying.
     */
    private fun getCalendarNames(context: Context, calendarIds: Set<Long>): Map<Long, String> {
        val map = mutableMapOf<Long, String>()
        if (calendarIds.isEmpty()) return map
        val placeholders = calendarIds.joinToString(",") { "?" }
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME),
            "${CalendarContract.Calendars._ID} IN ($placeholders)",
            calendarIds.map { it.toString() }.toTypedArray(),
            null
        )?.use { cursor ->
            val idCol = cursor.getColumnIndex(CalendarContract.Calendars._ID)
            val nameCol = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)
            while (cursor.moveToNext()) {
                if (idCol >= 0 && nameCol >= 0) {
                    map[cursor.getLong(idCol)] = cursor.getString(nameCol) ?: "日历"
                }
            }
        }
        return map
    }

    /**
     * Also holds the sync-enabled flag and the target-calendar id that applyMirrorMutation reads;
     * this object reads those keys but never writes them.
     */
    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
