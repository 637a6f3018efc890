package com.almevio.android.ui.workspace

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.almevio.android.data.model.Todo
import com.almevio.android.network.RetrofitClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class MobilePlanEngine(
    private val api: MobileLibraryAPI,
    private val owner: () -> String
) {
    /**
     * Set only while save runs and cleared in its finally block, so a failed save never leaves it
     * stuck.
     */
    private var writing = false

    suspend fun load(day: String, token: String): MobilePlanSnapshot = coroutineScope {
        MobilePlanRules.date(day, 0)
        // The three requests run in parallel inside coroutineScope, so a failure in one cancels
        // the others and load throws.
        val allTask = async { call("/todos", token) }
        val dayTask = async { call("/todos?taskDate=$day", token) }
        val blockTask = async { call("/todos/schedule-blocks", token) }
        val all = parseTasks(allTask.await())
        val scheduled = parseTasks(dayTask.await())
        val blocks = blockTask.await()
        check(blocks.isJsonArray) { "安排未能读取" }
        val payloads = blocks.asJsonArray.map { it.asJsonObject }
        MobilePlanSnapshot(all, MobilePlanRules.plans(day, all, scheduled, payloads))
    }

    suspend fun save(todoId: Int, ranges: List<MobilePlanRange>, day: String, blockId: String? = null, token: String) {
        check(!writing) { "正在保存" }
        // Editing an existing block through blockId allows exactly one range; creating blocks
        // allows several.
        require(todoId > 0 && ranges.isNotEmpty() && (blockId == null || ranges.size == 1))
        val requests = ranges.map { MobilePlanRules.payload(day, it) }
        if (blockId == null)
            // Each range is compared only with the ranges before it, so A, B, C are checked as the
            // pairs (A,B), (A,C) and (B,C), each once.
            ranges.forEachIndexed { index, range -> require(ranges.take(index).none { MobilePlanRules.overlaps(it, range) }) { "和已选的另一段重叠，请调整" } }
        var written = 0
        writing = true
        try {
            val snapshot = load(day, token)
            check(snapshot.tasks.any { it.id == todoId && MobilePlanRules.canSchedule(it) }) { "待办状态已变化，请刷新" }
            requests.forEachIndexed { index, body ->
                // A new range that already exists unclipped on the server counts as written.
                if (blockId == null && snapshot.blocks.any { it.todoId == todoId && it.range == ranges[index] && !it.clipped }) {
                    written += 1
                    return@forEachIndexed
                }
                val path = "/todos/$todoId/schedule-blocks${blockId?.let { "/$it" }.orEmpty()}"
                val data = call(path, token, if (blockId == null) "POST" else "PUT", body).asJsonObject
                check(count(data, "todoId") == todoId) { "保存回执未确认" }
                written += 1
            }
        } catch (error: CancellationException) {
            // Cancellation, including an account switch detected in call, propagates unchanged
            // instead of becoming a partial failure.
            throw error
        } catch (error: Exception) {
            // Report which ranges were not saved so the caller can retry them.
            throw MobilePlanPartialFailure(ranges.drop(written), written, error)
        } finally {
            writing = false
        }
    }

    private suspend fun call(path: String, token: String, method: String = "GET", body: JsonObject? = null): JsonElement {
        // Abort when the signed-in account changed before or during the request.
        if (token.isBlank() || owner() != token) throw CancellationException("账号已切换")
        val reply = api.call(path, method, body)
        if (owner() != token) throw CancellationException("账号已切换")
        // The server's message becomes the exception text, with a generic message when it is
        // blank.
        check(libBool(reply["success"]) == true) { text(reply, "message").ifBlank { "时间安排请求失败" } }
        return reply["data"] ?: error("响应缺少数据")
    }

    private fun parseTasks(data: JsonElement): List<Todo> {
        val array = if (data.isJsonObject) data.asJsonObject["todos"] else data
        check(array != null && array.isJsonArray) { "待办未能读取" }
        return array.asJsonArray.map { RetrofitClient.gson.fromJson(it, Todo::class.java) }
            .also { tasks -> check(tasks.all { it.id != null }) }
    }

}
