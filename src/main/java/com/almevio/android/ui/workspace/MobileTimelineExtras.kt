package com.almevio.android.ui.workspace

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.ui.me.MobileOverview
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Rules for the weekly timeline board and the record keyword search.
 */
object MobileTimelineExtras {
    /**
     * parseSearch also uses this: a page with fewer hits than this ends paging.
     */
    const val PAGE_SIZE = 30 // search page size, sent as the `pageSize` param
    /**
     * Only packLanes uses this, to pad short blocks. A 5-minute block at 09:00 keeps its lane busy
     * until 09:24, but its stored startMin and endMin do not change.
     */
    const val MIN_BLOCK_MINUTES = 24 // minimum span a block occupies when packing lanes
    /**
     * Equals 360. When the band is closed, board uses it as firstMinute and clamps earlier starts
     * up to it.
     */
    const val EARLY_MINUTES = 6 * 60 // the "00:00~06:00" band

    /**
     * board picks the label by column index, so the days must come in Monday-first order, as
     * weekDays returns them.
     */
    private val names = listOf("一", "二", "三", "四", "五", "六", "日")

    /** Which side(s) to render. */
    enum class Layer(val key: String, val label: String) {
        RECORD("record", "记录"),
        TODO("todo", "待办"),
        BOTH("both", "对照"),
    }

    /** Where a block sits within its column. */
    enum class Side { FULL, LEFT, RIGHT }

    /** A single rendered block (record or plan) on the timetable. */
    data class Block(
        val key: String,
        val id: Int?, // record id or plan todoId
        val day: String,
        val isRecord: Boolean,
        val side: Side,
        val startMin: Int, // clamped to the visible [firstMinute, 1440] window
        val endMin: Int,
        /** Tag color (record) or the plan default, ARGB. */
        val color: Long,
        val range: String, // "HH:MM–HH:MM"
        val title: String,
        val tag: String, // "#leaf" label, or "计划"
        /** Greedy overlap lane within its column. */
        val lane: Int = 0,
        val laneCount: Int = 1,
    )

    /**
     * A locked column always has an empty block list, but it still renders with its label and
     * date.
     */
    data class Column(
        val day: String,
        val label: String, // 周一 … 周日
        val mmdd: String,
        val today: Boolean,
        val selected: Boolean,
        val locked: Boolean, // before the free-history horizon
        val blocks: List<Block>,
    )

    /**
     * total counts only the blocks actually drawn. hasEarly is set from unclamped starts, so it
     * can be true while the early band is hidden.
     */
    data class Board(
        val columns: List<Column>,
        val hasEarly: Boolean,
        val total: Int,
        val rangeText: String,
        val firstMinute: Int, // 0 = full day, EARLY_MINUTES = the 00:00~06:00 band is hidden
    )

    /** Format a minute count as HH:MM. */
    private fun clock(min: Int): String {
        /**
         * The % 24 makes 1440 print as 00:00, so board writes 24:00 itself for record ends at
         * midnight.
         */
        val h = min / 60 % 24
        val mm = min % 60
        return "%02d:%02d".format(Locale.US, h, mm)
    }

    /** Seven ISO days Mon→Sun of the week containing `selected`. */
    fun weekDays(selected: String): List<String> {
        // The week start from MobileOverview.week is turned back into an ISO day, and the six
        // following days are added to it.
        val monday = MobileOverview.day(MobileOverview.week(MobilePlanRules.date(selected, 720)).start)
        return (0..6).map { MobileWorkspaceRules.addDays(monday, it) }
    }

    /** "M月D日 周X" for an ISO day, or empty when the day is too short. */
    fun fullDay(day: String): String {
        // Guards the substring calls below, which would throw on a shorter string.
        if (day.length < 10) return ""
        val cal = Calendar.getInstance()
        cal.clear()
        // Calendar months are zero-based, hence the -1, and clear() drops the current time fields.
        // A month part "03" and day part "05" end up as 3月5日, because toInt strips the zeros.
        cal.set(day.take(4).toInt(), day.substring(5, 7).toInt() - 1, day.substring(8, 10).toInt())
        // DAY_OF_WEEK runs 1 for Sunday through 7 for Saturday, so the list starts with 周日.
        val label = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[cal.get(Calendar.DAY_OF_WEEK) - 1]
        return "${day.substring(5,7).toInt()}月${day.substring(8,10).toInt()}日 $label"
    }

    /**
     * Drops the "YYYY-" prefix and swaps dashes for slashes, so "…-03-04" becomes "03/04". days
     * must be non-empty or first() throws.
     */
    fun rangeText(days: List<String>): String =
        "${days.first().drop(5).replace('-', '/')} — ${days.last().drop(5).replace('-', '/')}"

    /** Builds one column per day with the records and/or plans of the chosen layer. */
    fun board(
        days: List<String>,
        selected: String,
        today: String,
        layer: Layer,
        earlyOpen: Boolean,
        earliest: String,
        records: List<TimeRecord>,
        plansFor: (String) -> List<MobilePlanBlock>,
        tagColor: (String?) -> Long,
        zone: TimeZone = TimeZone.getDefault(),
    ): Board {
        // Every block's startMin is at least this, and the value is returned so the view knows
        // where its vertical axis starts.
        val firstMinute = if (earlyOpen) 0 else EARLY_MINUTES
        var hasEarly = false
        var total = 0
        val columns = days.mapIndexed { index, day ->
            val locked = earliest.isNotEmpty() && day < earliest
            // Local midnight of the column's day in zone. Every minute offset in the column is
            // measured from it.
            val base = MobilePlanRules.date(day, 0, zone)
            val blocks = mutableListOf<Block>()
            if (!locked && layer != Layer.TODO) {
                for (record in records) {
                    // Records whose start or end time cannot be parsed are skipped silently.
                    val start = MobileOverview.timestamp(record.startTime) ?: continue
                    val end = MobileOverview.timestamp(record.endTime) ?: continue
                    val clipped = MobileRecordTimeRules.clip(start, end, day) ?: continue
                    val s = minuteOf(base, clipped.first)
                    val e = minuteOf(base, clipped.second)
                    if (e <= s) continue
                    if (s < EARLY_MINUTES) hasEarly = true
                    // With the band hidden, a record from 05:00 to 07:30 gives s=300, e=450,
                    // from=360 and to=450, and its range text still reads 05:00–07:30. A record
                    // from 03:00 to 05:00 sets hasEarly but is dropped because to=300 is not after
                    // from=360.
                    val from = maxOf(firstMinute, s)
                    val to = minOf(24 * 60, e)
                    if (to <= from) continue
                    // Only the first tag colors the block. The label keeps the part after the last
                    // '/', so "work/meeting" shows as #meeting. The key falls back to startTime
                    // when the record has no id.
                    val tag = record.tags.firstOrNull()
                    total++
                    blocks.add(
                        Block(
                            key = "wr-$day-${record.id ?: record.startTime}",
                            id = record.id,
                            day = day,
                            isRecord = true,
                            side = if (layer == Layer.BOTH) Side.LEFT else Side.FULL,
                            startMin = from,
                            endMin = to,
                            color = tagColor(tag),
                            range = clock(s) + "–" + (if (e >= 24 * 60) "24:00" else clock(e)),
                            title = record.content.trim().ifBlank { "（无文字备注）" },
                            tag = tag?.let { "#" + it.substringAfterLast('/') } ?: "",
                        )
                    )
                }
            }
            // Plans get the same minute clipping as records, but they use a fixed color, the
            // plan's own range label and "计划" as the tag.
            if (!locked && layer != Layer.RECORD) {
                for (plan in plansFor(day)) {
                    val s = minuteOf(base, plan.start)
                    val e = minuteOf(base, plan.end)
                    if (e <= s) continue
                    if (s < EARLY_MINUTES) hasEarly = true
                    val from = maxOf(firstMinute, s)
                    val to = minOf(24 * 60, e)
                    if (to <= from) continue
                    total++
                    blocks.add(
                        Block(
                            key = "wp-$day-${plan.key}",
                            id = plan.todoId,
                            day = day,
                            isRecord = false,
                            side = if (layer == Layer.BOTH) Side.RIGHT else Side.FULL,
                            startMin = from,
                            endMin = to,
                            color = 0xFF5B5BD6,
                            range = plan.range.label,
                            title = plan.title.ifBlank { "待办" },
                            tag = "计划",
                        )
                    )
                }
            }
            // In the both-layer view each side packs its own lanes.
            val packed = if (layer == Layer.BOTH) {
                // The result lists all left-side blocks before all right-side blocks, each in
                // packLanes' sorted order, so the two sides never share lanes.
                packLanes(blocks.filter { it.side == Side.LEFT }) + packLanes(blocks.filter { it.side == Side.RIGHT })
            } else {
                packLanes(blocks)
            }
            // mmdd drops leading zeros, so "03-04" becomes 3/4.
            Column(
                day = day,
                label = "周" + names[index],
                mmdd = "${day.substring(5, 7).toInt()}/${day.substring(8, 10).toInt()}",
                today = day == today,
                selected = day == selected,
                locked = locked,
                blocks = packed,
            )
        }
        return Board(columns, hasEarly, total, rangeText(days), firstMinute)
    }

    /**
     * Truncates to whole minutes and clamps to 0..1440. A time before the day's midnight maps to
     * 0, and one past the next midnight maps to 1440.
     */
    private fun minuteOf(baseMs: Long, tMs: Long): Int =
        (((tMs - baseMs) / 60_000L).toInt()).coerceIn(0, 24 * 60)

    /** Greedy overlap-lane packing so overlapping blocks offset side by side. */
    fun packLanes(input: List<Block>): List<Block> {
        // For zero or one block, the lane fields are reset without any sorting.
        if (input.size <= 1) return input.map { it.copy(lane = 0, laneCount = 1) }
        // Earlier starts come first. On equal starts the longer block goes first, so it gets the
        // lower lane.
        val sorted = input.sortedWith(compareBy<Block> { it.startMin }.thenByDescending { it.endMin - it.startMin })
        val out = ArrayList<Block>(sorted.size)
        var i = 0
        while (i < sorted.size) {
            val group = mutableListOf(sorted[i])
            // A group collects blocks that overlap in a chain, using padded ends. Every block in a
            // group shares the group's laneCount.
            var groupEnd = maxOf(sorted[i].endMin, sorted[i].startMin + MIN_BLOCK_MINUTES)
            i++
            while (i < sorted.size && sorted[i].startMin < groupEnd) {
                group.add(sorted[i])
                groupEnd = maxOf(groupEnd, maxOf(sorted[i].endMin, sorted[i].startMin + MIN_BLOCK_MINUTES))
                i++
            }
            val laneEnds = mutableListOf<Int>()
            val assigned = mutableListOf<Pair<Block, Int>>()
            for (seg in group) {
                val end = maxOf(seg.endMin, seg.startMin + MIN_BLOCK_MINUTES)
                // Reuses the first lane whose last padded end is at or before this start,
                // otherwise opens a new lane. Take A 540–600, B 570–580 (padded to 594) and C
                // 600–660. A and B form one group, in lanes 0 and 1 with laneCount 2. C starts a
                // new group, in lane 0 with laneCount 1.
                val free = laneEnds.indexOfFirst { it <= seg.startMin }
                if (free >= 0) {
                    laneEnds[free] = end
                    assigned.add(seg to free)
                } else {
                    laneEnds.add(end)
                    assigned.add(seg to laneEnds.size - 1)
                }
            }
            val laneCount = maxOf(1, laneEnds.size)
            for ((seg, lane) in assigned) out.add(seg.copy(lane = lane, laneCount = laneCount))
        }
        return out
    }

    /** Horizon day for the lock; empty when `active`. */
    fun earliestDay(active: Boolean, freeDays: Int, today: String): String {
        // An empty horizon means board locks no column and searchPath sends no dateFrom.
        if (active) return ""
        // freeDays 7 opens today and the six days before it. Values of 1 or less open only today.
        return MobileWorkspaceRules.addDays(today, -(maxOf(1, freeDays) - 1))
    }

    // ---- 搜索 ----

    fun searchPath(keyword: String, tag: String, earliest: String, page: Int): String {
        val params = mutableListOf("page=$page", "pageSize=$PAGE_SIZE", "includeSummary=true")
        // A blank keyword leaves q out entirely, and a non-blank one is trimmed before it is
        // encoded.
        keyword.trim().takeIf { it.isNotEmpty() }?.let { params.add("q=${URLEncoder.encode(it, "UTF-8")}") }
        if (tag.isNotEmpty()) params.add("tags=${URLEncoder.encode(tag, "UTF-8")}")
        // earliest is sent unencoded, as the ISO day from earliestDay.
        if (earliest.isNotEmpty()) params.add("dateFrom=$earliest")
        return "/records/search?${params.joinToString("&")}"
    }

    data class Hit(
        val id: Int?,
        val day: String,
        val range: String,
        val minutes: Int,
        val content: String,
        val tags: List<String>,
    )

    data class SearchPage(
        val hits: List<Hit>,
        val total: Int,
        val totalMinutes: Int,
        val hasMore: Boolean,
    )

    /** Reads a search response (records/items · total/pagination.total · summary.totalDuration). */
    fun parseSearch(response: JsonObject, previousCount: Int): SearchPage {
        /**
         * A missing or false success flag, or a missing data object, throws an
         * IllegalStateException carrying the message.
         */
        val ok = (response.get("success") as? JsonPrimitive)?.asBoolean == true
        val data = response.get("data") as? JsonObject
        if (!ok || data == null) error("搜索暂时失败")
        /**
         * Accepts rows under either "records" or "items". If neither is an array, the result is an
         * empty page.
         */
        val rows = ((data.get("records") ?: data.get("items")) as? JsonArray) ?: JsonArray()
        val list = rows.mapNotNull { it as? JsonObject }.map { r ->
            val start = MobileOverview.timestamp(r.str("startTime"))
            val end = MobileOverview.timestamp(r.str("endTime"))
            val day = start?.let { MobileOverview.day(it) } ?: ""
            // Without both timestamps it falls back to duration divided by 60 and truncated, so
            // 150 becomes 2.
            val minutes = if (start != null && end != null) {
                ((end - start) / 60_000L).toInt().coerceAtLeast(0)
            } else {
                ((r.get("duration") as? JsonPrimitive)?.asDouble ?: 0.0).div(60).toInt()
            }
            // Formats in the device's default time zone, not in the zone parameter of board.
            val hm: (Long) -> String = {
                SimpleDateFormat("HH:mm", Locale.US).format(Date(it))
            }
            val range = when {
                start == null -> ""
                end == null -> hm(start)
                else -> "${hm(start)}–${hm(end)}"
            }
            Hit(
                id = (r.get("id") as? JsonPrimitive)?.asInt,
                day = day,
                range = range,
                minutes = minutes,
                content = (r.str("content")?.trim() ?: "").ifBlank { "（无文字备注）" },
                tags = (r.get("tags") as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.asString?.takeIf { t -> t.isNotBlank() } }?.take(4) ?: emptyList(),
            )
        }
        val summary = data.get("summary") as? JsonObject
        /**
         * If the response gives no total, the total becomes everything shown so far, which makes
         * hasMore false.
         */
        val total = ((data.get("total") ?: (data.get("pagination") as? JsonObject)?.get("total")) as? JsonPrimitive)?.asInt
            ?: (previousCount + list.size)
        val shown = previousCount + list.size
        return SearchPage(
            hits = list,
            total = total,
            totalMinutes = summary?.get("totalDuration")?.let { (it as? JsonPrimitive)?.asDouble }?.let { Math.round(it / 60).toInt() } ?: 0,
            hasMore = shown < total && list.size >= MobileTimelineExtras.PAGE_SIZE,
        )
    }

    /**
     * Returns null when the key is missing or holds an object, array or JSON null.
     */
    private fun JsonObject.str(key: String): String? = (get(key) as? JsonPrimitive)?.asString

    /**
     * Tag chips: the trimmed top-level part of each custom tag, archived ones dropped,
     * deduplicated in original order, at most 24.
     */
    fun tagChips(customTags: List<String>, archived: List<String>): List<String> =
        customTags
            .map { it.trim().substringBefore('/') }
            .filter { it.isNotEmpty() && it !in archived }
            .distinct()
            .take(24)
}
