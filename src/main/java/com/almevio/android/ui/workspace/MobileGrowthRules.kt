/*
 * Parses the growth overview JSON from the backend into a flat Overview that is ready for display,
 * with defaults filled in for missing fields. The local levels table supplies a level name when
 * the response has none. step classifies timeline nodes relative to the current level. The
 * progress percentages and the "x/y" texts are computed once, during parsing. Overview.poolPct and
 * PoolItem.done are recomputed from the parsed values each time they are read.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

/**
 * 「我的成长」移动端数据层：本地等级门槛表 [levels] 与成长概览解析。
 *
 * 字段以后端 data 为准：level / currentStreak / checkinDays / totalExp /
 * totalScore / longestStreak / beatPercent / levelName / pendingLevelUp /
 * todayPool {total,cap,items} / badges / tier。
 */
object MobileGrowthRules {

    /** 等级门槛表：days/exp 为升到该级所需累计打卡天数 / 经验。Lv.1 起点免门槛。 */
    data class Level(val level: Int, val name: String, val days: Int, val exp: Int)

    /**
     * Entries are ordered so that level n sits at index n-1. parse relies on this when it looks up
     * a fallback name with getOrNull(level - 1).
     */
    val levels: List<Level> = listOf(
        Level(1, "拾光者", 0, 0),
        Level(2, "守时人", 1, 10),
        Level(3, "节律师", 7, 120),
        Level(4, "深耕者", 30, 600),
        Level(5, "时间管理师", 100, 2200),
        Level(6, "时间设计师", 200, 5000),
        Level(7, "时间掌控者", 400, 12000),
        Level(8, "时间的朋友", 800, 30000),
    )

    /** 时间轴节点：与当前等级比较。 */
    enum class Step { DONE, CURRENT, TODO }

    fun step(level: Int, current: Int): Step = when {
        level < current -> Step.DONE
        level == current -> Step.CURRENT
        else -> Step.TODO
    }

    data class PoolItem(val label: String, val got: Int, val max: Int) {
        /**
         * max is raised to at least 1, so an item with max 0 counts as done only once got reaches
         * 1.
         */
        val done: Boolean get() = got >= max.coerceAtLeast(1)
    }

    data class Pending(val id: String, val toLevel: Int, val levelName: String)

    data class Badge(val code: String, val label: String, val date: String)

    data class Overview(
        val enabled: Boolean,
        val level: Int,
        val levelName: String,
        val totalExp: Int,
        val checkinDays: Int,
        val currentStreak: Int,
        val longestStreak: Int,
        val totalScore: Int,
        val tierName: String,
        val beatPercent: Int?,
        val isMax: Boolean,
        /** 下一级名称（缺失时空串）。 */
        val nextName: String,
        /** 距下一级进度 百分占比 0..100 + "x/y 天" 文案。 */
        val daysPct: Int,
        val daysText: String,
        val expPct: Int,
        val expText: String,
        val poolTotal: Int,
        val poolCap: Int,
        val pool: List<PoolItem>,
        val pending: Pending?,
        val badges: List<Badge>,
    ) {
        /**
         * Uses integer division capped at 100, so 30/40 gives 75 and 50/40 gives 100. A cap of 0
         * or less yields 0 instead of dividing by zero.
         */
        val poolPct: Int
            get() = if (poolCap > 0) (poolTotal * 100 / poolCap).coerceAtMost(100) else 0
    }

    /**
     * Reads the value as a Double and truncates it, so 3.9 becomes 3. A non-numeric string throws
     * inside runCatching and becomes null. Arrays, objects and JSON null also give null.
     */
    private fun JsonObject.intOrNull(k: String): Int? =
        get(k)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble.toInt() }.getOrNull() }

    private fun JsonObject.stringOrNull(k: String): String? =
        get(k)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.objOrNull(k: String): JsonObject? =
        get(k)?.takeIf { it.isJsonObject }?.asJsonObject

    private val poolNames: Map<String, String> = mapOf(
        "checkin" to "每日打卡",
        "duration" to "记录时长",
        "todo" to "完成待办",
        "review" to "写印记",
        "tag" to "使用标签",
    )

    /**
     * Returns null unless success is literally true and data is an object. After that, every
     * missing field falls back to a default rather than failing the parse.
     */
    fun parse(response: JsonObject): Overview? {
        if (response.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean != true) return null
        val data = response.objOrNull("data") ?: return null

        // A missing enabled flag means the feature counts as enabled.
        val enabled = data.get("enabled")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: true
        val level = data.intOrNull("level") ?: 1
        val next = data.objOrNull("next")
        // Only an explicit true marks the max level. A missing next object leaves isMax false.
        val isMax = next?.get("isMax")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
        val checkinDays = data.intOrNull("checkinDays") ?: 0
        val totalExp = data.intOrNull("totalExp") ?: 0
        // 升下一级所需天数 / 经验（MAX 时天数取 nextStarDays，经验为 0）
        val days = when {
            next == null -> 0
            // At the max level the day target comes from nextStarDays rather than days.
            isMax -> next.intOrNull("nextStarDays") ?: 0
            else -> next.intOrNull("days") ?: 0
        }
        val exp = when {
            // An exp of 0 makes expPct fall through to 100 below.
            next == null || isMax -> 0
            else -> next.intOrNull("exp") ?: 0
        }

        val pool = (data.objOrNull("todayPool")?.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject } ?: emptyList())
            .map { o ->
                var key = o.stringOrNull("key").orEmpty()
                // Known keys are swapped for their display label. Unknown keys are shown raw.
                key = poolNames[key] ?: key
                PoolItem(key, o.intOrNull("got") ?: 0, o.intOrNull("max") ?: 0)
            }

        val badges = (data.get("badges")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject } ?: emptyList())
            .map { o ->
                val code = o.stringOrNull("code").orEmpty()
                val label = when {
                    // drop(6) strips the six-character prefix, so "level_5" is labelled with
                    // "Lv.5".
                    code.startsWith("level_") -> "Lv.${code.drop(6)} 印章"
                    else -> o.stringOrNull("name") ?: code
                }
                // Keeps the first ten characters, such as the date part of an ISO-8601 timestamp.
                // A missing value becomes an empty string.
                val date = o.stringOrNull("unlockedAt")?.take(10) ?: ""
                Badge(code, label, date)
            }

        val pending = data.objOrNull("pendingLevelUp")?.let { p ->
            val id = p.get("id")?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
                ?: return@let null
            // A pending level-up whose id is missing or blank is dropped. When toLevel is absent
            // it defaults to one above the current level.
            Pending(id, p.intOrNull("toLevel") ?: (level + 1), p.stringOrNull("levelName").orEmpty())
        }

        // For a level outside 1..8 with no name from the backend, the text is "Lv.9" for level 9.
        val levelName = data.stringOrNull("levelName") ?: (levels.getOrNull(level - 1)?.name ?: "Lv.$level")
        val currentStreak = data.intOrNull("currentStreak") ?: 0
        val longestStreak = data.intOrNull("longestStreak") ?: 0
        val totalScore = data.intOrNull("totalScore") ?: 0
        // tier 是对象，取 name
        val tierName = data.objOrNull("tier")?.stringOrNull("name").orEmpty()
        // Unlike the other counters, this stays null when absent or unparseable, so the UI can
        // hide it.
        val beatPercent = data.get("beatPercent")?.takeIf { it.isJsonPrimitive }
            ?.let { runCatching { it.asDouble.toInt() }.getOrNull() }
        // Uses next.name first, then "Lv." plus next.level, and otherwise an empty string.
        val nextName = next?.stringOrNull("name") ?: next?.intOrNull("level")?.let { "Lv.$it" } ?: ""

        // Rounds the percentage, so 5 of 7 days gives round(71.43) = 71. A target of 0 shows as
        // complete at 100.
        val daysPct = if (days > 0) (Math.round(checkinDays * 100f / days)).coerceAtMost(100).toInt() else 100
        // At the max level there is no target, so only the running total is shown.
        val daysText = if (isMax) "累计打卡 $checkinDays 天" else "$checkinDays/$days 天"
        val expPct = when {
            // The max level always shows full experience progress, whatever totalExp is.
            isMax -> 100
            exp > 0 -> (Math.round(totalExp * 100f / exp)).coerceAtMost(100).toInt()
            else -> 100
        }
        val expText = if (isMax) "累计 $totalExp 经验" else "$totalExp/$exp 经验"

        // When todayPool is missing, total and cap default to 0, which makes poolPct 0.
        return Overview(
            enabled = enabled,
            level = level,
            levelName = levelName,
            totalExp = totalExp,
            checkinDays = checkinDays,
            currentStreak = currentStreak,
            longestStreak = longestStreak,
            totalScore = totalScore,
            tierName = tierName,
            beatPercent = beatPercent,
            isMax = isMax,
            nextName = nextName,
            daysPct = daysPct,
            daysText = daysText,
            expPct = expPct,
            expText = expText,
            poolTotal = data.objOrNull("todayPool")?.intOrNull("total") ?: 0,
            poolCap = data.objOrNull("todayPool")?.intOrNull("cap") ?: 0,
            pool = pool,
            pending = pending,
            badges = badges,
        )
    }
}
