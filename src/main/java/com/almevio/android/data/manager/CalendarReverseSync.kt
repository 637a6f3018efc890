/*
 * Feeds calendar mirror mutations into a queue that is saved per owner, and publishes the pending
 * count and a user message as a StateFlow. accepted() turns a successful API response into
 * mutations, and confirmed() turns fetched records into full versions. retry() drains the queue by
 * checking each pending item against the server's current record. Every step compares the session
 * it started with against the current one, so work stops if the user or token changes partway
 * through.
 */
package com.almevio.android.data.manager

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.ApiService
import com.almevio.android.network.RetrofitClient
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CalendarReverseSync private constructor(
    private val context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("almevio_prefs", Context.MODE_PRIVATE)
    private val tokens = TokenManager(context)
    private val gson = Gson()
    /**
     * The queue's update callback replaces this state wholesale, while retry() only copies in a
     * new message and keeps the pending count.
     */
    private val _state = MutableStateFlow(CalendarReverseState())
    val state: StateFlow<CalendarReverseState> = _state.asStateFlow()

    // Pending mirror mutations are persisted per owner in shared preferences.
    private val queue by lazy {
        val type = object : TypeToken<MutableMap<Int, MutableMap<Int, CalendarMirrorMutation>>>() {}.type
        CalendarMirrorQueue(
            jobs = runCatching {
                gson.fromJson<MutableMap<Int, MutableMap<Int, CalendarMirrorMutation>>?>(
                    prefs.getString("calendarMirrorPending.v1", "{}"), type
                )
            }.getOrNull() ?: mutableMapOf(),
            persist = { prefs.edit().putString("calendarMirrorPending.v1", gson.toJson(it)).apply() },
            session = ::session,
            enabled = { prefs.getBoolean("calendar_sync_to_calendar_enabled", false) },
            apply = { ownerId, item -> CalendarSyncManager.applyMirrorMutation(context, ownerId, item) },
            changed = { pending, message -> _state.value = CalendarReverseState(pending, message) },
        )
    }

    /**
     * Returns null when there is no user id or the token is absent or blank. The owner id and
     * token together identify the session that the later comparisons check against.
     */
    fun session(): CalendarMirrorSession? {
        val owner = tokens.getUser()?.id
        val token = tokens.getToken()?.takeIf { it.isNotBlank() }
        return owner?.takeIf { token != null }?.let { CalendarMirrorSession(it, token ?: "") }
    }

    /**
     * A null session drops the response. A body that is not a JSON object, or a failure while
     * building rules, is swallowed by runCatching.
     */
    fun accepted(path: String, method: String, status: Int, body: String, owner: CalendarMirrorSession?) {
        val session = owner ?: return
        runCatching {
            val item = JsonParser().parse(body).asJsonObject
            val mutations = CalendarMirrorRules.mutations(path, method, status, item)
            if (mutations.isNotEmpty()) {
                queue.receive(mutations, session)
            }
        }
    }

    // Verifies each pending mutation against the server's current record before resolving it.
    suspend fun retry() {
        val first = session()
        // This runs with the current session, possibly null, before any early return below, so it
        // happens even when mirroring is disabled or calendar permissions are missing.
        queue.retry(first, emptySet())
        val scheduled = first ?: return
        if (!prefs.getBoolean("calendar_sync_to_calendar_enabled", false)) return

        val calendar = listOf(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
        )
        // If either permission is denied, nothing is dequeued. The message changes only when
        // something is actually pending.
        if (calendar.any { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }) {
            if (_state.value.pending > 0) {
                _state.value = _state.value.copy(error = "日历变更已保留，请允许日历读写后重试。")
            }
            return
        }

        Log.d("RetrofitClient", "createService called for ApiService")
        // A failure to create the service is logged and rethrown, so it propagates out of retry().
        val api = try {
            RetrofitClient.getRetrofit(context).create(ApiService::class.java).also {
                Log.d("RetrofitClient", "Service ApiService created successfully")
            }
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
        var verify_failed = false
        // The plain return inside this lambda leaves retry() entirely, skipping the final message.
        queue.pending(scheduled.owner).forEach { item ->
            if (scheduled != session()) return

            try {
                val response = api.getRecordDetail(item.id)
                // The check is repeated after the network call because the suspension may span a
                // logout or an account switch.
                if (scheduled != session()) return
                val responseCode = response.code()
                val errorText = response.errorBody()?.string().orEmpty()
                // When the server reports the record as gone, the item is resolved with an id-only
                // mutation.
                if (CalendarMirrorRules.recordAbsent(responseCode, errorText)) {
                    queue.resolve(item, CalendarMirrorMutation(item.id), scheduled)
                    return@forEach
                }

                val available = response.body()?.data?.record
                if (response.isSuccessful && response.body()?.success == true && available != null) {
                    val actual = available.id
                    // The item counts as verified only if the returned id matches the requested
                    // one and the record has usable dates.
                    if (actual != null && actual == item.id) {
                        val mutation = mirrorRecord(available)
                        if (mutation != null && mutation.dates() != null) {
                            // A record owned by a different user is not resolved. It stays pending
                            // and marks the run as failed.
                            if (mutation.userId != null && mutation.userId != scheduled.owner) {
                                verify_failed = true
                                return@forEach
                            }
                            queue.resolve(item, CalendarMirrorMutation(item.id, mutation), scheduled)
                            return@forEach
                        }
                    }
                }
                // Every other outcome, such as a non-success status, a missing body or a
                // mismatched id, leaves the item pending.
                verify_failed = true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                verify_failed = true
            }
        }
        // The warning is shown only when the session is unchanged, so a new user never sees the
        // previous user's message.
        if (verify_failed && scheduled == session()) {
            _state.value = _state.value.copy(error = "日历待同步记录暂未核对，请联网后重试；不会重放旧内容。")
        }
    }

    fun pendingIds(owner: Int): Set<Int> = queue.pendingIds(owner)

    /**
     * Rows without an id, start or end are skipped. An empty result is still handed to receive().
     */
    fun confirmed(rows: List<TimeRecord>, owner: CalendarMirrorSession?) {
        val scheduled = owner ?: return
        val versions = rows.mapNotNull { source ->
            mirrorRecord(source)?.let { CalendarMirrorMutation(it.id, it) }
        }
        queue.receive(versions, scheduled)
    }

    /**
     * Returns null unless id, startTime and endTime are all present. userId, content, tags and
     * importSource may still be null.
     */
    private fun mirrorRecord(source: TimeRecord): CalendarMirrorRecord? {
        val recordId = source.id ?: return null
        val start = source.startTime ?: return null
        val end = source.endTime ?: return null
        return CalendarMirrorRecord(
            recordId, source.userId, source.content, start, end,
            source.tags, source.importSource
        )
    }

    companion object {
        @Volatile private var instance: CalendarReverseSync? = null

        /**
         * Double-checked locking on the volatile field creates one instance. The application
         * context is kept so that no Activity is held.
         */
        fun get(context: Context): CalendarReverseSync {
            return instance ?: synchronized(this) {
                instance ?: CalendarReverseSync(context.applicationContext).also { instance = it }
            }
        }
    }
}
