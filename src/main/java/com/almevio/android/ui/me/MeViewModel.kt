/*
 * Loads the signed-in user's profile, summary statistics, a weekly overview and subscription
 * status into one observable state. refresh captures the saved token, marks the state as loading
 * and runs two phases in one coroutine. The first phase fetches stats, pages through the current
 * week's records, reloads the current user and summarizes the week. The second phase fetches
 * subscription info. Each phase writes to _state only while the stored token still equals the
 * captured one, so results for an account that was switched away are dropped. On failure, earlier
 * contents stay and only an error text or a failure flag is set.
 */
package com.almevio.android.ui.me

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.almevio.android.data.model.SubscriptionDetail
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.repository.RecordRepository
import com.almevio.android.network.ApiService
import com.almevio.android.network.RecordQueryWindow
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.workspace.MobileRecordStatistics
import com.almevio.android.ui.workspace.MobileSocialRemote
import com.almevio.android.utils.TokenManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MeViewModel(application: Application) : AndroidViewModel(application) {
    private val tokens = TokenManager(application)
    private val records = RecordRepository(application)
    /**
     * Built eagerly when the view model is created; a failure is logged and rethrown, so
     * construction fails with it.
     */
    private val api: ApiService = run {
        Log.d("RetrofitClient", "createService called for ApiService")
        try {
            val service = RetrofitClient.getRetrofit(application).create(ApiService::class.java)
            Log.d("RetrofitClient", "Service ApiService created successfully")
            service
        } catch (e: Exception) {
            Log.e("RetrofitClient", "Error creating service ApiService", e)
            throw e
        }
    }
    /**
     * Starts from the locally stored user, so the screen has content before any network call.
     */
    private val _state = MutableStateFlow(MeState(tokens.getUser()))
    val state: StateFlow<MeState> = _state.asStateFlow()

    fun refresh() {
        // A refresh already in flight makes further calls no-ops until loading is cleared.
        if (_state.value.loading) return
        // With no stored token (an empty string), nothing is fetched and loading is never set.
        val token = tokens.getToken().takeIf { it.isNotEmpty() } ?: return
        _state.value = _state.value.copy(loading = true)
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    val stats = records.getRecordSummaryStats().getOrThrow()
                    // The user's zone drives the week boundaries, the day lookups and the record
                    // query window, so all three agree.
                    val userZone = MobileRecordStatistics.zone(tokens.getUser())
                    val summaryWeek = MobileOverview.week(zone = userZone)
                    val summaryRecords = MobileRecordPages()
                    val stableRecords = mutableListOf<TimeRecord>()
                    var pageIndex = 1
                    // Page through the week's records until no further page is requested
                    while (true) {
                        // Stops the paging loop promptly if the coroutine is cancelled between
                        // pages.
                        ensureActive()
                        // The window is resolved from the first day of the week and the day one
                        // unit before end, and its first and second halves are the query bounds;
                        // each request asks for 500 records.
                        val page = records.getRecords(
                            RecordQueryWindow.resolve(
                                MobileOverview.day(summaryWeek.start, userZone),
                                MobileOverview.day(summaryWeek.end - 1, userZone),
                                userZone,
                                false
                            ).first,
                            RecordQueryWindow.resolve(
                                MobileOverview.day(summaryWeek.start, userZone),
                                MobileOverview.day(summaryWeek.end - 1, userZone),
                                userZone,
                                false
                            ).second,
                            500,
                            pageIndex
                        ).getOrThrow()
                        // If the account changed mid-paging this throws, and the catch below then
                        // stays silent because the token no longer matches.
                        check(token == tokens.getToken()) { "账号已切换，请刷新" }
                        // A record without an id is keyed by start, end and content joined with
                        // bars, e.g. "09:00|10:00|Read".
                        val identities = page.records.map { record ->
                            record.id?.toString() ?: "${record.startTime}|${record.endTime}|${record.content}"
                        }
                        // accept receives this page's keys, its index and the server's page count.
                        // It returns the positions on this page to keep and whether to request
                        // another page.
                        val (acceptedIndexes, hasMore) = summaryRecords.accept(
                            identities,
                            pageIndex,
                            page.pagination.pages
                        )
                        stableRecords += acceptedIndexes.map { page.records[it] }
                        if (hasMore) {
                            pageIndex++
                            continue
                        }
                        break
                    }
                    // Any failure here, including a non-success body or a missing user, aborts the
                    // whole first phase, so stats and summary are not applied either.
                    val response = api.getCurrentUser()
                    val user = response.takeIf { it.isSuccessful }
                        ?.body()?.takeIf { it.success }?.data?.user
                        ?: error("账号信息未能更新")
                    // A record whose start or end cannot be parsed fails the whole summary instead
                    // of being skipped.
                    val overviewEntries = stableRecords.map { record ->
                        MobileOverview.Entry(
                            MobileOverview.timestamp(record.startTime) ?: error("记录时间格式无法识别"),
                            MobileOverview.timestamp(record.endTime) ?: error("记录时间格式无法识别"),
                            listOf(MobileRecordStatistics.primary(record))
                        )
                    }
                    val summary = MobileOverview.summarize(overviewEntries, summaryWeek)
                    Triple(stats, summary, user)
                }
                // Returning here also skips the subscription phase for a switched account.
                if (token != tokens.getToken()) {
                    _state.value = _state.value.copy(loading = false)
                    return@launch
                }
                tokens.saveUser(result.third)
                _state.value = _state.value.copy(
                    user = result.third,
                    stats = result.first,
                    week = result.second,
                    error = null
                )
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that it is not reported as a failed refresh.
                throw error
            } catch (error: Exception) {
                // The message says the existing contents are kept; stats, summary and user are
                // left unchanged.
                if (token == tokens.getToken()) {
                    _state.value = _state.value.copy(error = "本次统计未能更新，已有内容保留。请重试。")
                }
            }
            // Runs even when the first phase failed, so subscription status can still update.
            try {
                val detail = withContext(Dispatchers.IO) {
                    val result = MobileSocialRemote(getApplication()).call("/subscription/info")
                    // Only a JSON primitive success flag equal to true counts; anything else leads
                    // to the failure path.
                    if (result["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true) {
                        val data = result["data"]?.takeIf { it.isJsonObject }?.asJsonObject
                        val subscription = data?.get("subscription")?.takeIf { it.isJsonObject }?.asJsonObject
                        val access = data?.get("access")?.takeIf { it.isJsonObject }?.asJsonObject
                        // Fields are tried in order, camelCase before snake_case. The plan falls
                        // back to "free". Active falls back through access.active, the
                        // subscription flags, then a status text compared case-insensitively (so
                        // "ACTIVE" gives true), then data.isActive, and finally false.
                        SubscriptionDetail(
                            planType = subscription?.get("planType")?.takeIf { it.isJsonPrimitive }?.asString
                                ?: subscription?.get("plan_type")?.takeIf { it.isJsonPrimitive }?.asString
                                ?: data?.get("planType")?.takeIf { it.isJsonPrimitive }?.asString
                                ?: "free",
                            isActive = access?.get("active")?.takeIf { it.isJsonPrimitive }?.asBoolean
                                ?: subscription?.get("isActive")?.takeIf { it.isJsonPrimitive }?.asBoolean
                                ?: subscription?.get("is_active")?.takeIf { it.isJsonPrimitive }?.asBoolean
                                ?: subscription?.get("status")?.takeIf { it.isJsonPrimitive }?.asString
                                ?.equals("active", ignoreCase = true)
                                ?: data?.get("isActive")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
                            lifetimeMemberCode = subscription?.get("lifetimeMemberCode")?.takeIf { it.isJsonPrimitive }?.asString,
                        )
                    } else error("会员权益未能更新")
                }
                if (token == tokens.getToken()) {
                    _state.value = _state.value.copy(membership = detail, membershipError = false)
                }
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                // A failure sets only the flag, so an earlier subscription value stays visible.
                if (token == tokens.getToken()) {
                    _state.value = _state.value.copy(membershipError = true)
                }
            } finally { _state.value = _state.value.copy(loading = false) }
        }
    }
}
