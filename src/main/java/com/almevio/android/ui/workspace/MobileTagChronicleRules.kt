/*
 * Turns tag-detail responses into display pages and builds the requests and wording for merging
 * one tag into another. Two flows run in sequence. In the first, path builds the request URL,
 * parse turns the reply into a Page, and groupByMonth splits that page's records into month
 * sections. In the second, mergeTargets lists the candidate tags, previewBody sends a dry run,
 * parsePreview reads the result, confirmText asks the user, executeBody reuses the preview's
 * operation id and revision, and verifyExecuted checks the reply. Every parse step throws
 * IllegalStateException on a failed or malformed response.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.almevio.android.ui.me.MobileOverview
import java.net.URLEncoder
import java.text.Collator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 标签档案规则：解析标签详情分页，并构建标签合并的请求与确认文案。
 */
object MobileTagChronicleRules {

    /** 深度记录阈值：单条时长 ≥ 1 小时。 */
    const val DEEP_MS = 60L * 60_000L

    /**
     * hours and minutes come from the total duration cut down to whole minutes. Each months entry
     * pairs a month key with its label.
     */
    data class Summary(
        val hours: Int,
        val minutes: Int,
        val count: Int,
        val sinceText: String,
        val average: String,
        val longest: String,
        val peakHour: String,
        val months: List<Pair<String, String>>,
    )

    /**
     * monthKey is "0000-00" and dayNum is empty when the record has no readable start time.
     */
    data class Item(
        val id: Int?,
        val day: String,
        val monthKey: String,
        val dayNum: String,
        val today: Boolean,
        val deep: Boolean,
        val range: String,
        val duration: String,
        val content: String,
        val images: List<String>,
    )

    data class TodoItem(
        val id: Int?,
        val title: String,
        val desc: String,
        val day: String,
        val status: String,
    )

    data class Page(
        val locked: Boolean,
        val records: List<Item>,
        val todos: List<TodoItem>,
        val next: String?,
        val summary: Summary?,
        /** 预览态（locked && preview）：只返回前 3 条，且没有下一页。 */
        val preview: Boolean = false,
    )

    /**
     * Status codes missing from this map fall back to "待办" in parse.
     */
    private val todoStatus = mapOf(
        "completed" to "已完成",
        "in-progress" to "进行中",
        "pending" to "待办",
        "cancelled" to "已取消",
    )

    /**
     * Missing keys, JSON null, arrays and objects all give null.
     */
    private fun str(obj: JsonObject, k: String): String? = obj[k]?.takeIf { it.isJsonPrimitive }?.asString
    /**
     * Non-numeric strings give null instead of throwing.
     */
    private fun num(obj: JsonObject, k: String): Double? =
        obj[k]?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble }.getOrNull() }

    /**
     * Rounds to the nearest minute, so 90_000 ms gives 2. A positive value under 30 s rounds to 0
     * and shows "<1m". Negative input is clamped to 0.
     */
    fun fmtMs(ms: Long): String {
        val min = Math.round(ms.coerceAtLeast(0) / 60_000.0).toInt()
        if (min == 0 && ms > 0) return "<1m"
        return MobileOverview.duration(min.toDouble())
    }

    /** 标签详情请求路径；month 仅在查询记录时附带。 */
    fun path(tag: String, kind: String, before: String?, month: String?, zone: String): String {
        // tag, zone and before are URL-encoded, but kind and month are inserted as given.
        val q = mutableListOf("tag=${URLEncoder.encode(tag, "UTF-8")}", "kind=$kind", "timeZone=${URLEncoder.encode(zone, "UTF-8")}")
        if (!before.isNullOrEmpty()) q += "before=${URLEncoder.encode(before, "UTF-8")}"
        if (kind == "records" && !month.isNullOrEmpty()) q += "month=$month"
        return "/tag-details?" + q.joinToString("&")
    }

    /**
     * first marks the first page. Only then is a records summary built.
     */
    fun parse(response: JsonObject, kind: String, today: String, first: Boolean): Page {
        if (response["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean != true) {
            throw IllegalStateException("标签档案读取失败")
        }
        val d = response["data"]?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException("标签档案读取失败")
        val locked = d["locked"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true
        val preview = d["preview"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true
        // Locked without preview stops before reading items.
        if (locked && !preview) return Page(true, emptyList(), emptyList(), null, null)
        val items = d["items"]?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { it.takeIf { el -> el.isJsonObject }?.asJsonObject } ?: emptyList()

        val records = if (kind == "records") items.map { r ->
            val st = MobileOverview.timestamp(str(r, "startTime"))
            val en = MobileOverview.timestamp(str(r, "endTime"))
            val day = st?.let { MobileOverview.day(it) } ?: ""
            // A missing start or end gives 0 ms, so duration stays blank and deep stays false.
            val ms = if (st != null && en != null) (en - st).coerceAtLeast(0) else 0L
            val hm: (Long) -> String = {
                SimpleDateFormat("HH:mm", Locale.US).format(Date(it))
            }
            Item(
                id = r["id"]?.takeIf { it.isJsonPrimitive }?.asInt,
                day = day,
                monthKey = if (day.isEmpty()) "0000-00" else day.take(7),
                dayNum = if (day.isEmpty()) "" else day.substring(8).trimStart('0'),
                today = day == today && day.isNotEmpty(),
                deep = ms >= DEEP_MS,
                range = if (st == null) "" else if (en == null) hm(st) else "${hm(st)}–${hm(en)}",
                duration = if (ms > 0) fmtMs(ms) else "",
                content = str(r, "content")?.trim().orEmpty().ifBlank { "（无文字备注）" },
                images = r["images"]?.takeIf { it.isJsonArray }?.asJsonArray
                    ?.mapNotNull { it.takeIf { el -> el.isJsonPrimitive }?.asString?.ifBlank { null } } ?: emptyList(),
            )
        } else emptyList()

        // The day comes from taskDate, then completedAt, then createdAt, using the first 10
        // characters of the first one present.
        val todos = if (kind == "todos") items.map { t ->
            val day = str(t, "taskDate")?.take(10) ?: str(t, "completedAt")?.take(10)
                ?: str(t, "createdAt")?.take(10) ?: ""
            TodoItem(
                id = t["id"]?.takeIf { it.isJsonPrimitive }?.asInt,
                title = str(t, "title")?.ifBlank { null } ?: "未命名待办",
                desc = str(t, "description")?.trim().orEmpty(),
                day = day,
                status = str(t, "status")?.let { s -> todoStatus[s] } ?: "待办",
            )
        } else emptyList()

        val so = d["summary"]?.takeIf { it.isJsonObject }?.asJsonObject
        // The summary is skipped on later pages, so callers must keep the one from the first page.
        val summary = if (kind == "records" && so != null && first) {
            val ms = (num(so, "totalDurationMs") ?: 0.0).toLong().coerceAtLeast(0)
            val count = (num(so, "recordCount") ?: 0.0).toInt()
            // Whole minutes are truncated here, while fmtMs rounds. For example, 5_430_000 ms
            // gives 90 min, which is 1 h 30 m.
            val min = (ms / 60_000).toInt()
            val firstDay = str(so, "firstRecordAt")?.let { MobileOverview.timestamp(it) }
                ?.let { MobileOverview.day(it) }.orEmpty()
            val hp = so["hourlyProfile"]?.takeIf { it.isJsonArray }?.asJsonArray
                ?.map { it.takeIf { el -> el.isJsonPrimitive }?.asDouble ?: 0.0 } ?: emptyList()
            // On ties, maxByOrNull keeps the earliest hour. An all-zero or empty profile gives no
            // peak and shows "—".
            val peak = hp.mapIndexed { i, v -> i to v }.maxByOrNull { it.second }
                ?.takeIf { it.second > 0 }
            Summary(
                hours = min / 60,
                minutes = min % 60,
                count = count,
                sinceText = if (firstDay.isNotEmpty())
                    "自 ${firstDay.take(7).replace('-', '.')} 至今，已留下 $count 段印记"
                else "已留下 $count 段印记",
                average = if (count > 0) fmtMs(ms / count) else "—",
                longest = num(so, "longestDurationMs")?.takeIf { it > 0 }?.let { fmtMs(it.toLong()) } ?: "—",
                peakHour = if (peak != null) String.format(Locale.US, "%02d:00", peak.first) else "—",
                // 月度序列倒序排列，每项为（月份键, 展示文本）。
                months = (so["monthlySeries"]?.takeIf { it.isJsonArray }?.asJsonArray
                    ?.mapNotNull { it.takeIf { el -> el.isJsonObject }?.asJsonObject }
                    ?.reversed()?.mapNotNull {
                        // A "YYYY-MM" key shows as "YY/MM" next to its rounded duration. Entries
                        // without a month are dropped.
                        str(it, "month")?.let { k -> k to ("${k.drop(2).replace('-', '/')} · ${fmtMs((num(it, "durationMs") ?: 0.0).toLong())}") }
                    } ?: emptyList()),
            )
        } else null

        // Preview mode keeps only the first three items and never offers a next cursor.
        return Page(locked,
            if (locked && preview) records.take(3) else records,
            if (locked && preview) todos.take(3) else todos,
            if (locked) null else d["next"]?.takeIf { it.isJsonPrimitive }?.asString, summary, preview)
    }

    /** 按月份分组，保持记录原有顺序。 */
    fun groupByMonth(items: List<Item>): List<Pair<String, List<Item>>> =
        items.groupBy { it.monthKey }.map { (k, v) ->
            val label = if (k.matches(Regex("\\d{4}-\\d{2}"))) "${k.take(4)} 年 ${k.drop(5).toInt()} 月" else "未知日期"
            label to v
        }

    // ── 合并准备 ──

    data class MergePreview(val operationId: JsonElement, val revision: JsonElement, val records: Int, val todos: Int)

    /** 标签候选 = 全库有效标签路径去重展开，剔除祖先链 / 后代 / 已归档。 */
    fun mergeTargets(customTags: List<String>, archived: List<String>, source: String): List<String> {
        /**
         * Each path is expanded into all of its prefixes, so "a/b/c" adds "a", "a/b" and "a/b/c".
         * The linked set removes duplicates while keeping first-seen order.
         */
        val all = linkedSetOf<String>()
        for (t in customTags) {
            val parts = t.split('/')
            for (i in parts.indices) all.add(parts.subList(0, i + 1).joinToString("/"))
        }
        val archivedSet = archived.toSet()
        /**
         * Adding "/" to the prefix check keeps "ab" from counting as inside "a".
         */
        fun inBranch(path: String, root: String) = path == root || path.startsWith("$root/")
        /**
         * The result is sorted with simplified-Chinese collation rather than by code point.
         */
        val collator = Collator.getInstance(Locale.SIMPLIFIED_CHINESE)
        /**
         * Removes the source itself, its descendants, its ancestors and archived paths, since
         * merging into any of these is excluded.
         */
        return all.filter { it != source }
            .filterNot { inBranch(it, source) || inBranch(source, it) || it in archivedSet }
            .sortedWith { a, b -> collator.compare(a, b) }
    }

    /**
     * Both the dry run and the real merge send this same move-with-merge body.
     */
    private fun movePayload(source: String, target: String) = JsonObject().apply {
        addProperty("oldPath", source)
        addProperty("newPath", target)
        addProperty("merge", true)
    }

    /**
     * dryRun asks the server only to estimate the impact.
     */
    fun previewBody(source: String, target: String) = movePayload(source, target).apply { addProperty("dryRun", true) }

    /**
     * The operationId and revision come from parsePreview, so a dry run must come before the real
     * merge.
     */
    fun executeBody(source: String, target: String, p: MergePreview) = movePayload(source, target).apply {
        add("operationId", p.operationId)
        add("revision", p.revision)
    }

    /** 解析合并预估结果；失败时抛出服务端消息或默认提示。 */
    fun parsePreview(response: JsonObject): MergePreview {
        // A failed response throws the server's message when one is present.
        if (response["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean != true) {
            throw IllegalStateException(response["message"]?.takeIf { it.isJsonPrimitive }?.asString ?: "预估失败，请稍后重试")
        }
        val d = response["data"]?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw IllegalStateException("预估失败，请稍后重试")
        val op = d["operation"]?.takeIf { it.isJsonObject }?.asJsonObject
        val opId = op?.get("id")
        val rev = d["revision"]
        // The operation id and revision must both be present and not JSON null, because
        // executeBody sends them back.
        if (op == null || opId == null || opId.isJsonNull || rev == null || rev.isJsonNull) {
            throw IllegalStateException("预估失败，请稍后重试")
        }
        val impact = op["impact"]?.takeIf { it.isJsonObject }?.asJsonObject
        // Missing or non-numeric counts become 0, and fractional counts are truncated.
        fun count(k: String): Int = impact?.get(k)?.takeIf { it.isJsonPrimitive }
            ?.let { runCatching { it.asDouble.toInt() }.getOrNull() } ?: 0
        return MergePreview(opId, rev, count("updatedRecords"), count("updatedTodos"))
    }

    /** 合并确认文案。 */
    fun confirmText(source: String, target: String, p: MergePreview): String =
        "将把「$source」合并入「$target」\n预计同步迁移 ${p.records} 条时间记录、${p.todos} 件待办。\n\n所有历史记录和待办内容均完整保留，确认合并？"

    /**
     * Success alone is not enough: data must also contain a customTags array, or the merge is
     * treated as unconfirmed.
     */
    fun verifyExecuted(response: JsonObject) {
        val ok = response["success"]?.takeIf { it.isJsonPrimitive }?.asBoolean == true
            && response["data"]?.takeIf { it.isJsonObject }?.asJsonObject?.get("customTags")?.isJsonArray == true
        if (!ok) throw IllegalStateException("合并结果未确认，请刷新标签库")
    }
}
