/*
 * Holds the calendar sync settings screen's state as StateFlows, saves each setting to
 * SharedPreferences, and runs sync in both directions on viewModelScope. init must run first: it
 * reads the permission state and the stored settings, and until then every flow keeps its default.
 * Both sync methods take the current source ids and range from the flows and pass data through
 * CalendarSyncRepository. They report progress through syncStatus, which moves Running → Done or
 * Error, and resetStatus returns it to Idle.
 */
package com.almevio.android.ui.settings

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.almevio.android.data.manager.CalendarMirrorRules
import com.almevio.android.data.manager.CalendarReverseSync
import com.almevio.android.data.manager.CalendarSyncManager
import com.almevio.android.data.manager.DeviceCalendar
import com.almevio.android.data.repository.CalendarSyncRepository
import com.almevio.android.data.repository.SyncStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CalendarSyncViewModel : ViewModel() {

    /**
     * Preference file and key names. loadSettings and the setters must use the same keys, or
     * stored values will not be read back.
     */
    private val PREFS_NAME = "almevio_prefs"
    private val KEY_TO_TF_ENABLED = "calendar_sync_to_almevio_enabled"
    private val KEY_TO_CAL_ENABLED = "calendar_sync_to_calendar_enabled"
    private val KEY_SOURCE_IDS = "calendar_sync_source_calendar_ids"
    private val KEY_TARGET_ID = "calendar_sync_target_calendar_id"
    private val KEY_RANGE_DAYS = "calendar_sync_range_days"
    private val gson = Gson()

    private val _availableCalendars = MutableStateFlow<List<DeviceCalendar>>(emptyList())
    val availableCalendars: StateFlow<List<DeviceCalendar>> = _availableCalendars.asStateFlow()

    private val _selectedSourceCalendarIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedSourceCalendarIds: StateFlow<Set<Long>> = _selectedSourceCalendarIds.asStateFlow()

    private val _targetCalendarId = MutableStateFlow<Long?>(null)
    val targetCalendarId: StateFlow<Long?> = _targetCalendarId.asStateFlow()

    private val _syncRangeDays = MutableStateFlow(30) // 默认 30 天，0=全部
    val syncRangeDays: StateFlow<Int> = _syncRangeDays.asStateFlow()

    private val _calendarToAlmeVioEnabled = MutableStateFlow(false)
    val calendarToAlmeVioEnabled: StateFlow<Boolean> = _calendarToAlmeVioEnabled.asStateFlow()

    private val _almeVioToCalendarEnabled = MutableStateFlow(false)
    val almeVioToCalendarEnabled: StateFlow<Boolean> = _almeVioToCalendarEnabled.asStateFlow()

    private val _syncStatus = MutableStateFlow<SyncStatus>(SyncStatus.Idle)
    val syncStatus: StateFlow<SyncStatus> = _syncStatus.asStateFlow()

    private val _hasCalendarPermission = MutableStateFlow(false)
    val hasCalendarPermission: StateFlow<Boolean> = _hasCalendarPermission.asStateFlow()

    /**
     * Checks permission before loading settings. Neither step depends on the other, so both run on
     * the caller's thread.
     */
    fun init(context: Context) {
        checkPermission(context)
        loadSettings(context)
    }

    /**
     * Only true when both READ and WRITE are granted. Read access alone still yields false.
     */
    fun checkPermission(context: Context) {
        val readGranted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_CALENDAR
        ) == PackageManager.PERMISSION_GRANTED
        val writeGranted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.WRITE_CALENDAR
        ) == PackageManager.PERMISSION_GRANTED
        _hasCalendarPermission.value = readGranted && writeGranted
    }

    /**
     * Runs on viewModelScope and replaces the whole list once the manager returns, so the flow
     * never holds a partial list.
     */
    fun loadAvailableCalendars(context: Context) {
        viewModelScope.launch {
            val calendars = CalendarSyncManager.getAvailableCalendars(context)
            Log.d("CalendarSyncVM", "加载到 ${calendars.size} 个日历账户")
            calendars.forEach { cal ->
                Log.d("CalendarSyncVM", "  - ${cal.displayName} (id=${cal.id}, account=${cal.accountName})")
            }
            _availableCalendars.value = calendars
        }
    }

    /**
     * 日历 → 时迹：读取选定的日历事件，导入为打卡记录。
     */
    fun syncCalendarToAlmeVio(context: Context) {
        viewModelScope.launch {
            // Set before any work, so the UI sees Running even if the run ends at once with an
            // Error.
            _syncStatus.value = SyncStatus.Running

            try {
                val sourceIds = _selectedSourceCalendarIds.value
                // With no source calendar selected, the run stops here and reads nothing.
                if (sourceIds.isEmpty()) {
                    _syncStatus.value = SyncStatus.Error("请先选择要同步的来源日历")
                    return@launch
                }

                // 读取指定日历的事件
                val rangeDays = _syncRangeDays.value
                val now = System.currentTimeMillis()
                val startTime = if (rangeDays == 0) {
                    946684800000L // 2000-01-01T00:00:00 UTC
                } else {
                    // toLong comes before the multiply to avoid Int overflow. For 30 days that is
                    // 2,592,000,000 ms, above Int.MAX_VALUE of 2,147,483,647.
                    now - (rangeDays.toLong() * 24 * 60 * 60 * 1000)
                }
                val events = com.almevio.android.data.manager.CalendarSyncManager.readEvents(
                    context, sourceIds, startTime, now
                )
                Log.d("CalendarSyncVM", "读取到 ${events.size} 条日历事件")

                // 导入到时迹
                val repository = CalendarSyncRepository(context)
                val result = repository.importCalendarEventsToAlmeVio(context, events)

                // Failures returned in the Result end up here. Exceptions thrown by readEvents or
                // by the repository are handled by the catch below.
                result.fold(
                    onSuccess = { stats ->
                        Log.d("CalendarSyncVM", "正向同步完成: $stats")
                        _syncStatus.value = SyncStatus.Done(stats, "日历 → 替码")
                    },
                    onFailure = { e ->
                        _syncStatus.value = SyncStatus.Error(e.message ?: "同步失败")
                    }
                )
            } catch (e: Exception) {
                // Both failure paths set an Error status. This one adds the exception message to
                // the text.
                Log.e("CalendarSyncVM", "正向同步异常: ${e.message}", e)
                _syncStatus.value = SyncStatus.Error("同步失败: ${e.message}")
            }
        }
    }

    /**
     * 时迹 → 日历：获取打卡记录，筛选出有效记录后交给镜像同步确认。
     */
    fun syncAlmeVioToCalendar(context: Context) {
        viewModelScope.launch {
            _syncStatus.value = SyncStatus.Running

            try {
                val calendarSync = CalendarReverseSync.get(context)
                // With no session the run throws, and the catch below turns this into the status
                // "同步失败: 请先登录".
                val session = calendarSync.session()
                    ?: throw IllegalStateException("请先登录")

                // 获取时迹记录
                val rangeDays = _syncRangeDays.value
                val tz = java.util.TimeZone.getTimeZone("Asia/Shanghai")
                // The pattern's XXX writes the zone offset, so both bounds carry +08:00 in the
                // strings sent to the repository.
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", java.util.Locale.US).apply { timeZone = tz }
                // The end bound is today 23:59:59.999 in the fixed zone, so records later today
                // are still included.
                val endCal = java.util.Calendar.getInstance(tz).apply { set(java.util.Calendar.HOUR_OF_DAY, 23); set(java.util.Calendar.MINUTE, 59); set(java.util.Calendar.SECOND, 59); set(java.util.Calendar.MILLISECOND, 999) }
                val endTime = sdf.format(endCal.time)
                val startTime = if (rangeDays == 0) {
                    "2000-01-01T00:00:00.000+08:00"
                } else {
                    // The start is midnight rangeDays days back. With 30, the window runs from
                    // 00:00 thirty days ago to the end of today, which spans 31 calendar days.
                    val startCal = java.util.Calendar.getInstance(tz).apply { add(java.util.Calendar.DAY_OF_YEAR, -rangeDays); set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0) }
                    sdf.format(startCal.time)
                }
                val repository = CalendarSyncRepository(context)
                val recordsResult = repository.fetchAlmeVioRecords(startTime, endTime)

                recordsResult.fold(
                    onSuccess = { records ->
                        Log.d("CalendarSyncVM", "获取到 ${records.size} 条时迹记录")

                        // 获取记录期间账号可能已切换
                        if (session != calendarSync.session()) {
                            throw IllegalStateException("账号已变化，请重试")
                        }
                        var imported = 0
                        var failed = 0
                        val skipped = 0
                        withContext(Dispatchers.IO) {
                            // 只保留属于当前账号、时间有效的记录，其余计为失败
                            val candidates = records.filter { record ->
                                val startMillis = record.startTime?.let(CalendarMirrorRules::date)
                                val endMillis = record.endTime?.let(CalendarMirrorRules::date)
                                // A record with no userId counts as matching any account.
                                val accountMatches = record.userId == null || record.userId == session.owner
                                // A record is kept only if its id is non-null, both times parse,
                                // and the end is strictly after the start. A zero-length record
                                // counts as failed.
                                val valid = record.id != null && accountMatches && startMillis != null && endMillis != null && endMillis > startMillis
                                if (!valid) failed++
                                valid
                            }
                            // The session is checked again just before writing. error() throws
                            // IllegalStateException, which the outer catch reports as Error.
                            if (session != calendarSync.session()) error("Check failed.")
                            calendarSync.confirmed(candidates, session)

                            // 仍处于待处理状态的记录计为失败，其余计为导入
                            val pending = calendarSync.pendingIds(session.owner)
                            failed += candidates.count { it.id in pending }
                            imported = candidates.count { it.id !in pending }
                        }
                        Log.d("CalendarSyncVM", "反向同步完成: 导入=$imported, 跳过=$skipped, 失败=$failed")

                        _syncStatus.value = SyncStatus.Done(SyncStats(records.size, imported, skipped, failed), "替码 → 日历")
                    },
                    onFailure = { e ->
                        _syncStatus.value = SyncStatus.Error(e.message ?: "获取记录失败")
                    }
                )
            } catch (e: Exception) {
                Log.e("CalendarSyncVM", "反向同步异常: ${e.message}", e)
                _syncStatus.value = SyncStatus.Error("同步失败: ${e.message}")
            }
        }
    }

    /**
     * The flow is updated at once. apply() writes the preference in the background, so the new
     * value shows in the UI before it reaches disk.
     */
    fun setCalendarToAlmeVioEnabled(context: Context, enabled: Boolean) {
        _calendarToAlmeVioEnabled.value = enabled
        prefs(context).edit().putBoolean(KEY_TO_TF_ENABLED, enabled).apply()
    }

    fun setAlmeVioToCalendarEnabled(context: Context, enabled: Boolean) {
        _almeVioToCalendarEnabled.value = enabled
        prefs(context).edit().putBoolean(KEY_TO_CAL_ENABLED, enabled).apply()
    }

    /**
     * The set is copied because StateFlow only emits when the new value is not equal to the old
     * one. Adding an id that is already present, or removing one that is absent, gives an equal
     * set and nothing is emitted.
     */
    fun toggleSourceCalendar(context: Context, calendarId: Long, selected: Boolean) {
        val current = _selectedSourceCalendarIds.value.toMutableSet()
        if (selected) {
            current.add(calendarId)
        } else {
            current.remove(calendarId)
        }
        _selectedSourceCalendarIds.value = current
        // The ids are stored as a JSON list, which loadSettings turns back into a set.
        prefs(context).edit()
            .putString(KEY_SOURCE_IDS, gson.toJson(current.toList()))
            .apply()
    }

    /**
     * The id is stored as-is, with no check that it is positive.
     */
    fun setTargetCalendarId(context: Context, id: Long) {
        _targetCalendarId.value = id
        prefs(context).edit().putLong(KEY_TARGET_ID, id).apply()
    }

    /**
     * 0 is the "all" range that both sync methods check. Other values are not checked here.
     */
    fun setSyncRangeDays(context: Context, days: Int) {
        _syncRangeDays.value = days
        prefs(context).edit().putInt(KEY_RANGE_DAYS, days).apply()
    }

    fun resetStatus() {
        _syncStatus.value = SyncStatus.Idle
    }

    /**
     * Clears the stored set of synced event ids through the manager, then returns the status to
     * Idle.
     */
    fun resetSyncedEventIds(context: Context) {
        CalendarSyncManager.saveSyncedEventIds(context, emptySet())
        _syncStatus.value = SyncStatus.Idle
    }

    // ======= 内部 =======

    private fun loadSettings(context: Context) {
        val p = prefs(context)
        _calendarToAlmeVioEnabled.value = p.getBoolean(KEY_TO_TF_ENABLED, false)
        _almeVioToCalendarEnabled.value = p.getBoolean(KEY_TO_CAL_ENABLED, false)
        _syncRangeDays.value = p.getInt(KEY_RANGE_DAYS, 30)

        // contains tells an unset target (null) apart from a stored one. Because of that check,
        // the -1 default is never returned here.
        _targetCalendarId.value = if (p.contains(KEY_TARGET_ID)) p.getLong(KEY_TARGET_ID, -1L) else null

        // If the key is absent, the selection keeps its current value.
        val json = p.getString(KEY_SOURCE_IDS, null)
        if (json != null) {
            try {
                val type = object : TypeToken<List<Long>>() {}.type
                // A null from fromJson becomes an empty list. Malformed JSON hits the catch and
                // clears the selection.
                val list: List<Long> = gson.fromJson(json, type) ?: emptyList()
                _selectedSourceCalendarIds.value = list.toSet()
            } catch (_: Exception) {
                _selectedSourceCalendarIds.value = emptySet()
            }
        }
    }

    private fun getOrCreateTargetCalendar(context: Context): Long {
        // A stored positive id is used as-is, without asking the manager again.
        _targetCalendarId.value?.let { if (it > 0) return it }
        val id = CalendarSyncManager.getOrCreateAlmeVioCalendar(context)
        // Only a positive id is saved. A non-positive result is still returned to the caller, but
        // the stored target is left as it was.
        if (id > 0) setTargetCalendarId(context, id)
        return id
    }

    /**
     * Opens the app-private preference file by name on every call, so all methods share the same
     * store.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
