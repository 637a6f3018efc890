/*
 * Converts between the server's weekly-journal JSON and the models below, and holds the pure
 * helpers the weekly screen uses for week navigation, score labels and draft text. Responses pass
 * through parseJournal or parseList, which default missing or malformed fields instead of failing,
 * except when success is not true. Edits go back through payload. Plain-text drafts become HTML in
 * draftToHtml and are then appended to existing content by mergeDraftHtml. Week strings are
 * zero-padded yyyy-MM-dd values, so plain string comparison orders them by date.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.R
import com.google.gson.JsonNull
import com.google.gson.JsonObject

/**
 * 周记纯逻辑。
 */
object MobileWeeklyRules {
    data class DraftResult(
        val title: String,
        val html: String,
        val firstFreeTrialUsed: Boolean = false,
    )

    data class Facts(
        val diaryDays: Int,
        val records: Int,
        val todosDone: Int,
    )

    /**
     * Constructing with only weekStart gives the empty unscored draft that parseJournal returns
     * when the response carries no data object.
     */
    data class Journal(
        val weekStart: String,
        val theme: String = "",
        val content: String = "",
        val score: Int? = null,
        val status: String = "draft",
        val facts: Facts? = null,
    ) {
        /**
         * Only the exact lowercase value counts; the parsers reduce every other status to "draft".
         */
        val published: Boolean get() = status == "published"
    }

    data class Entry(
        val weekStart: String,
        val theme: String,
        val score: Int?,
        val status: String,
        val excerpt: String = "",
        val words: Int = 0,
    )

    /** 评分可选：null 表示未评分，其余为 10..100 */
    val scores: List<Int?> = listOf(null) + (1..10).map { it * 10 }

    /** 评分徽章底色：未评分灰，60 以下红，80 以下橙，其余绿 */
    fun scoreColorRes(score: Int?): Int = when {
        score == null -> R.color.weekly_score_none
        score < 60 -> R.color.weekly_score_low
        score < 80 -> R.color.weekly_score_mid
        else -> R.color.weekly_score_high
    }

    /** 已是 HTML 块级内容的判断 */
    private val htmlBlockTag = Regex("<(p|div|br|h[1-6]|ul|ol|li|blockquote)\\b", RegexOption.IGNORE_CASE)

    fun scoreLabel(value: Int?): String = if (value != null) "$value 分" else "未评分"

    private fun str(obj: JsonObject, key: String): String? =
        obj.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * Numbers are read as doubles and truncated, so 3.7 gives 3; a missing, non-primitive or
     * non-numeric value gives 0.
     */
    private fun intOf(obj: JsonObject, key: String): Int =
        obj.get(key)?.takeIf { it.isJsonPrimitive }?.runCatching { asDouble.toInt() }
            ?.getOrNull() ?: 0

    private fun factsFrom(root: JsonObject): Facts? {
        // Without a factSnapshot object the facts are null rather than zero counts.
        val fact = root.get("factSnapshot")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        return Facts(
            diaryDays = intOf(fact, "diaryCoverDays"),
            records = intOf(fact, "recordCount"),
            todosDone = intOf(fact, "todoCompleted"),
        )
    }

    /** 一周的开始（周一）；任意一天归一化到该周周一 */
    fun mondayOf(day: String): String = MobileTimelineExtras.weekDays(day).first()

    /** 周区间标签 "5月1日 – 5月7日" */
    fun rangeLabel(weekStart: String): String {
        fun part(s: String): String {
            // Expects yyyy-MM-dd: characters 5–6 hold the month and 8–9 the day. A shorter string
            // throws, and leading zeros are dropped, so "05" becomes 5.
            val month = s.substring(5, 7).toInt()
            val d = s.substring(8, 10).toInt()
            return "${month}月${d}日"
        }
        return "${part(weekStart)} – ${part(MobileWorkspaceRules.addDays(weekStart, 6))}"
    }

    /** 下一周（不超过当前周一） */
    fun next(weekStart: String, currentMonday: String): String {
        val n = MobileWorkspaceRules.addDays(weekStart, 7)
        // Zero-padded dates compare correctly as strings, so stepping forward never passes the
        // current week.
        return if (n <= currentMonday) n else currentMonday
    }

    fun previous(weekStart: String): String = MobileWorkspaceRules.addDays(weekStart, -7)

    /** `{ success, data | message }` → 单篇周刊 */
    fun parseJournal(weekStart: String, response: JsonObject): Journal {
        // Anything but a true success, including a missing field, is treated as failure.
        val ok = response.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
        if (!ok) {
            val message = response.get("message")?.takeIf { it.isJsonPrimitive }?.asString
                ?: "周记未能载入，请重试"
            // Throws IllegalStateException carrying the server message, or the fallback text when
            // there is none.
            error(message)
        }
        // A successful response without data means no journal exists yet for that week.
        val data = response.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: return Journal(weekStart = weekStart)
        val status = if (data.get("status")?.takeIf { it.isJsonPrimitive }?.asString == "published") {
            "published"
        } else {
            "draft"
        }
        // take(10) keeps only the date part when the server sends a full timestamp.
        return Journal(
            weekStart = str(data, "weekStart")?.take(10) ?: weekStart,
            theme = data.get("theme")?.takeIf { it.isJsonPrimitive }?.asString ?: "",
            content = data.get("content")?.takeIf { it.isJsonPrimitive }?.asString ?: "",
            score = data.get("score")
                ?.takeIf { it.isJsonPrimitive && !it.isJsonNull }
                ?.runCatching { asDouble.toInt() }?.getOrNull()
                ?.takeIf { it in 10..100 },
            status = status,
            facts = factsFrom(data),
        )
    }

    /** `{ success, data }` → 周记列表（最近在前） */
    fun parseList(response: JsonObject): List<Entry> {
        // A missing or non-array data field yields an empty list rather than an error.
        val arr = response.get("data")?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return arr
            .filter { it.isJsonObject }
            .map { it.asJsonObject }
            .mapNotNull { o ->
                val weekStart = str(o, "weekStart")?.take(10) ?: return@mapNotNull null
                val content = str(o, "content") ?: ""
                val text = MobileRichEditorRules.plainText(content)
                    .replace(Regex("\\s+"), " ").trim()
                // A missing or zero wordCount falls back to counting non-space characters of the
                // whitespace-collapsed plain text.
                val words = intOf(o, "wordCount").takeIf { it > 0 } ?: text.replace(" ", "").length
                Entry(
                    weekStart = weekStart,
                    theme = str(o, "theme") ?: "",
                    score = o.get("score")
                        ?.takeIf { it.isJsonPrimitive && !it.isJsonNull }
                        ?.runCatching { asDouble.toInt() }?.getOrNull()
                        ?.takeIf { it in 10..100 },
                    status = if (o.get("status")?.takeIf { it.isJsonPrimitive }?.asString == "published") {
                        "published"
                    } else {
                        "draft"
                    },
                    excerpt = str(o, "excerpt")?.trim()?.ifEmpty { text.take(120) } ?: text.take(120),
                    words = words,
                )
            }
            .sortedByDescending { it.weekStart }
    }

    /** 提交体（未评分时 score 为 null） */
    fun payload(theme: String, content: String, score: Int?): JsonObject =
        JsonObject().apply {
            addProperty("theme", theme)
            addProperty("content", content)
            // Writes an explicit JSON null, so an unscored submission still carries the score key.
            if (score == null) add("score", JsonNull.INSTANCE) else addProperty("score", score)
        }

    /** 纯文本草稿转 HTML：空行分段，段内换行转 <br>；已含块级标签则原样返回 */
    fun draftToHtml(raw: String): String {
        val text = raw.trim()
        if (text.isEmpty()) return ""
        // Text that already has a block tag is returned as is, without escaping.
        if (htmlBlockTag.containsMatchIn(text)) return text
        // The ampersand is replaced first so the &lt; and &gt; entities added next are not escaped
        // again.
        val escaped = text
            .replace("\r\n", "\n")
            .replace("\r", "\n")
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
        // Two or more newlines split paragraphs, so "a\nb\n\n\nc" becomes "<p>a<br>b</p><p>c</p>".
        return escaped.split(Regex("\n{2,}"))
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString("") { para -> "<p>" + para.replace("\n", "<br>") + "</p>" }
    }

    /** 把草稿 HTML 接在已有内容之后，中间空一行 */
    fun mergeDraftHtml(existingHtml: String, draftHtml: String): String {
        if (draftHtml.isBlank()) return existingHtml
        // Existing HTML with no visible text, such as an empty paragraph, is replaced instead of
        // kept.
        if (MobileRichEditorRules.plainText(existingHtml).isBlank()) return draftHtml
        // The empty paragraph is the blank line placed between the old content and the draft.
        return existingHtml.trimEnd() + "<p><br></p>" + draftHtml
    }
}
