/*
 * Sends timer records, account reads and settings updates to a remote service, then checks that
 * saved rows really appear on the server. Every response goes through body, which turns client
 * errors and unsuccessful payloads into MobileTimerRejected and other failures into
 * IllegalStateException. save wraps its request between MobileRecordReadFence.begin and end.
 * contains pages through the server records covering the rows' date span, and only when every row
 * matches does it pass the matching records to the calendar mirror. A fixed owner switches both
 * the timer service and record reads to that owner's requests.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import com.almevio.android.data.manager.CalendarReverseSync
import com.almevio.android.data.model.ApiResponse
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.network.RetrofitClient
import com.almevio.android.ui.me.MobileOverview
import com.almevio.android.ui.me.MobileRecordPages
import com.almevio.android.ui.notifications.MobileNoticeRequests
import com.almevio.android.utils.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/** 通过记录接口保存计时记录；指定拥有者时改用该拥有者的接口。 */
class MobileOpenRecordAPI(
    private val context: Context,
    private val fixedOwner: String? = null,
) : MobileTimerAPI {
    private val mirror = CalendarReverseSync.get(context)
    /**
     * With a fixed owner the owner-specific timer service is used; otherwise a default Retrofit
     * service is built, and a creation failure is logged and rethrown, so construction fails.
     */
    private val api = fixedOwner
        ?.let { MobileNoticeRequests.timer(context, it) }
        ?: run {
            Log.d("RetrofitClient", "createService called for MobileTimerRemote")
            try {
                RetrofitClient.getRetrofit(context).create(MobileTimerRemote::class.java).also {
                    Log.d("RetrofitClient", "Service MobileTimerRemote created successfully")
                }
            } catch (e: Exception) {
                Log.e("RetrofitClient", "Error creating service MobileTimerRemote", e)
                throw e
            }
        }

    /**
     * Returns a new instance bound to owner and leaves this one unchanged.
     */
    override fun scoped(owner: String): MobileTimerAPI =
        MobileOpenRecordAPI(context, owner)

    /**
     * The 4xx check comes first, so other non-success codes such as 500 raise
     * IllegalStateException instead. A null body also raises it, and success false rejects with
     * error, then message, then a default text. The returned data may be null.
     */
    private fun <T> body(response: Response<ApiResponse<T>>): T? {
        if (response.code() in 400..499) {
            throw MobileTimerRejected("请求被拒绝，请刷新后重试。")
        }
        check(response.isSuccessful) {
            "操作结果暂未确认，请刷新后核对。"
        }
        val body = checkNotNull(response.body()) {
            "响应格式无法识别"
        }
        if (!body.success) {
            throw MobileTimerRejected(body.error ?: body.message ?: "没有保存成功，请重试。")
        }
        return body.data
    }

    override suspend fun me(): MobileTimerAccount {
        val wrapper = checkNotNull(body(api.me())) { "账号资料无法识别" }
        // Accepts the user either nested under "user" or at top level.
        val user = wrapper.getAsJsonObject("user") ?: wrapper
        return MobileTimerAccount(
            id = user.get("id").asInt,
            settings = user.getAsJsonObject("settings") ?: JsonObject(),
        )
    }

    override suspend fun settings(values: JsonObject) {
        body(api.profile(JsonObject().apply {
            add("settings", values)
        }))
    }

    override suspend fun save(rows: List<MobileTimerBody>) {
        MobileRecordReadFence.begin()
        try {
            // Exactly one row uses the single endpoint; any other count, including zero, uses
            // batch.
            val response = if (rows.size == 1) api.single(rows.single()) else api.batch(rows)
            body(response)
        } finally {
            MobileRecordReadFence.end()
        }
    }

    /** 分页读取时间范围内的服务器记录，确认每一行都已保存，再把匹配的记录交给镜像确认。 */
    override suspend fun contains(rows: List<MobileTimerBody>): Boolean {
        // The session is dropped when a fixed owner differs from its token, so confirmation is not
        // tied to another account.
        val session = mirror.session()?.takeIf { current ->
            fixedOwner == null || current.token == fixedOwner
        }
        // min and max throw on empty lists, so rows need at least one parseable start time and one
        // parseable end time.
        val minimum = rows.mapNotNull { MobileOverview.timestamp(it.startTime) }.min()
        val maximum = rows.mapNotNull { MobileOverview.timestamp(it.endTime) }.max()
        val records = mutableListOf<TimeRecord>()
        val reader = MobileRecordPages()
        var page = 1
        while (true) {
            // end is the day after the latest end day, so rows ending on day 5 query through day 6
            // and the last day is fully covered.
            val response = body(
                MobileNoticeRequests.api(fixedOwner ?: TokenManager(context).getToken()).getRecords(
                    startDate = MobileOverview.day(minimum),
                    endDate = MobileWorkspaceRules.addDays(MobileOverview.day(maximum), 1),
                    limit = 500,
                    page = page,
                ),
            ) ?: error("记录列表无法识别")
            // The reader gets an id|start|content key per record and returns the indices to keep
            // plus whether another page is needed.
            val result = reader.accept(
                response.records.map { "${it.id}|${it.startTime}|${it.content}" },
                page,
                response.pagination.pages,
            )
            records += result.first.map { response.records[it] }
            if (!result.second) break
            page += 1
        }
        val confirmed = rows.all { row ->
            records.any { record ->
                row.matches(record.startTime.orEmpty(), record.endTime.orEmpty(), record.content, record.todoId, record.tags)
            }
        }
        // Runs on the IO dispatcher only when every row is confirmed, and passes only the records
        // that match a row.
        if (confirmed) withContext(Dispatchers.IO) {
            mirror.confirmed(
                records.filter { record -> rows.any { row -> row.matches(record.startTime.orEmpty(), record.endTime.orEmpty(), record.content, record.todoId, record.tags) } },
                session,
            )
        }
        return confirmed
    }
}
