/*
 * Turns device-local record samples into two kinds of hints for a quick-capture composer: a
 * prefilled time range that ends now, and ranked suggestions of what was usually recorded near
 * this time of day. Both paths turn epoch milliseconds into a local date string, minute of day and
 * weekday through localParts, using the zone the caller passes in. The prefill path clips today's
 * records into minute segments, then picks a start from the last record, a check-in minute or a
 * 30-minute window. The suggestion path groups cleaned content and tag into scored buckets. Small
 * SharedPreferences helpers keep a per-user enable flag and a source marker.
 */
package com.almevio.android.ui.workspace

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * 闪念移动端纯规则：基于本机记录样本计算预填时间段与作息习惯建议。
 */
object MobileSmartCaptureRules {
    /**
     * Used when there is no usable anchor, or when the last record ended more than
     * MAX_CONTINUE_GAP_MINUTES ago.
     */
    private const val FALLBACK_WINDOW_MINUTES = 30
    /**
     * Gaps of up to six hours continue from the last record's end; longer gaps fall back to a
     * 30-minute window.
     */
    private const val MAX_CONTINUE_GAP_MINUTES = 360
    /**
     * A check-in minute is used only if it lies no more than four hours before now.
     */
    private const val MAX_CHECKIN_GAP_MINUTES = 240

    /**
     * dateStr is yyyy-MM-dd, so plain string comparison orders dates, which
     * computeSmartPrefillRange relies on with < and >.
     */
    private data class LocalParts(
        val dateStr: String,
        val minuteOfDay: Int,
        val weekday: Int
    ) {
        val isWeekend: Boolean get() = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY
    }

    /**
     * Mutable accumulator keyed by lowercased content plus tag. content and tag are overwritten by
     * the newest record, so the display keeps its latest casing.
     */
    private data class Bucket(
        val key: String,
        var content: String,
        var tag: String,
        var count: Int = 0,
        var sameDayTypeCount: Int = 0,
        var score: Double = 0.0,
        var lastSeenMs: Long = 0L
    )

    /**
     * Input is clamped to 0..1439, so an end-of-day value of 1440 prints as 23:59. For example,
     * 545 prints as 09:05.
     */
    fun formatHHmm(totalMinutes: Int): String {
        val n = totalMinutes.coerceIn(0, 23 * 60 + 59)
        val h = n / 60
        val mi = n % 60
        return String.format(Locale.US, "%02d:%02d", h, mi)
    }

    /**
     * A fresh Calendar and formatter are built per call, each set to zone, so no formatter state
     * is shared between calls.
     */
    private fun localParts(ms: Long, zone: TimeZone): LocalParts {
        val cal = Calendar.getInstance(zone)
        cal.timeInMillis = ms
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = zone }
        val weekday = cal.get(Calendar.DAY_OF_WEEK)
        return LocalParts(
            dateStr = df.format(Date(ms)),
            minuteOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE),
            weekday = weekday
        )
    }

    fun computeSmartPrefillRange(
        todayRecords: List<SmartRecordSample>,
        selectedDate: String,
        todayDate: String,
        nowMs: Long,
        zone: TimeZone = TimeZone.getDefault(),
        checkinMinute: Int? = null
    ): SmartPrefillResult? {
        // A prefill is only offered when the selected day is today.
        if (selectedDate.isBlank() || todayDate.isBlank() || selectedDate != todayDate) return null
        val nowParts = localParts(nowMs, zone)
        // nowMs must fall on todayDate in the given zone.
        if (nowParts.dateStr != todayDate) return null
        val nowMin = nowParts.minuteOfDay
        // At 00:00 no range ending now can have a positive length.
        if (nowMin < 1) return null

        val segments = mutableListOf<Pair<Int, Int>>()
        var lastEnd: Int? = null
        for (rec in todayRecords) {
            if (rec.endMs <= rec.startMs) continue
            val s = localParts(rec.startMs, zone)
            val e = localParts(rec.endMs, zone)
            val segStart: Int
            val segEnd: Int
            // Records that cross midnight are clipped to today: one started yesterday begins at 0,
            // one ending tomorrow ends at 1440, and any other date combination is skipped.
            when {
                s.dateStr == todayDate && e.dateStr == todayDate -> {
                    segStart = s.minuteOfDay
                    segEnd = e.minuteOfDay
                }
                s.dateStr < todayDate && e.dateStr == todayDate -> {
                    segStart = 0
                    segEnd = e.minuteOfDay
                }
                s.dateStr == todayDate && e.dateStr > todayDate -> {
                    segStart = s.minuteOfDay
                    segEnd = 24 * 60
                }
                else -> continue
            }
            if (segEnd <= segStart) continue
            segments.add(segStart to segEnd)
            // lastEnd keeps the latest segment end at or before now; a segment still running past
            // now is never an anchor.
            if (segEnd <= nowMin && (lastEnd == null || segEnd > lastEnd!!)) lastEnd = segEnd
        }

        var startMin: Int
        val refType: String
        when {
            lastEnd != null -> {
                val gap = nowMin - lastEnd!!
                // A record ending exactly at now leaves a zero gap, so no range is returned.
                if (gap < 1) return null
                // With now at 600, a lastEnd of 420 (gap 180) gives start 420, while a lastEnd of
                // 200 (gap 400) gives start 570.
                if (gap <= MAX_CONTINUE_GAP_MINUTES) {
                    startMin = lastEnd!!
                    refType = "continue_last_record"
                } else {
                    startMin = maxOf(nowMin - FALLBACK_WINDOW_MINUTES, 0)
                    refType = "gap_fallback_30m"
                }
            }
            // Reached only when no record has ended by now. The check-in must be earlier than now
            // and within 240 minutes of it.
            checkinMinute != null && checkinMinute in 0 until nowMin && nowMin - checkinMinute <= MAX_CHECKIN_GAP_MINUTES -> {
                startMin = checkinMinute
                refType = "continue_wake_checkin"
            }
            else -> {
                startMin = maxOf(nowMin - FALLBACK_WINDOW_MINUTES, 0)
                refType = "default_30m"
            }
        }

        // The start is pushed past each segment that overlaps the range, and a segment reaching
        // now cancels the prefill. For example, start 570, segment 560-590 and now 600 give start
        // 590.
        for ((s, e) in segments) {
            if (s < nowMin && e > startMin) {
                if (e >= nowMin) return null
                startMin = maxOf(startMin, e)
            }
        }

        // Returns null if pushing the start left less than one minute.
        if (nowMin - startMin < 1) return null
        val startTime = formatHHmm(startMin)
        val endTime = formatHHmm(nowMin)
        return SmartPrefillResult(
            startTime = startTime,
            endTime = endTime,
            prefillText = "$startTime-$endTime ",
            startMinute = startMin,
            endMinute = nowMin,
            reason = refType
        )
    }

    fun buildCircadianSuggestions(
        historyRecords: List<SmartRecordSample>,
        nowMs: Long,
        zone: TimeZone = TimeZone.getDefault(),
        maxItems: Int = 3,
        windowMinutes: Int = 75,
        lookbackDays: Int = 60
    ): List<CircadianSuggestion> {
        // Returns nothing when there is no history or maxItems is not positive.
        if (historyRecords.isEmpty() || maxItems <= 0) return emptyList()
        val now = localParts(nowMs, zone)
        // Built as Long via 24L, so a large lookbackDays does not overflow Int.
        val lookback = lookbackDays * 24L * 60 * 60 * 1000
        val map = linkedMapOf<String, Bucket>()

        for (rec in historyRecords) {
            val ageMs = nowMs - rec.startMs
            // Records up to one minute in the future are kept; records older than the lookback are
            // dropped.
            if (ageMs < -60_000L || ageMs > lookback) continue
            val parts = localParts(rec.startMs, zone)
            val diff = abs(parts.minuteOfDay - now.minuteOfDay)
            // Distance wraps around midnight: 23:50 against 00:10 has a diff of 1420 and a
            // distance of 20.
            val distance = minOf(diff, 24 * 60 - diff)
            if (distance > windowMinutes) continue

            var raw = rec.content.trim()
            // Removes a leading time range such as 9:00-10:30, which accepts full-width colons and
            // several dash or to separators.
            raw = raw.replace(LEADING_TIME_RE, "")
            var tagFromContent = ""
            // Inline #tags are cut from the text, and the first one is kept as a fallback tag.
            raw = raw.replace(INLINE_TAG_RE) { m ->
                if (tagFromContent.isEmpty()) tagFromContent = m.groupValues[1].trim()
                " "
            }
            raw = raw.replace(Regex("\\s+"), " ").trim()
            if (raw.isEmpty()) continue

            // An explicit tag wins over the inline one, with one leading # removed.
            val tag = rec.tags.firstOrNull { it.isNotBlank() }?.trim()?.removePrefix("#") ?: tagFromContent
            val key = "${raw.lowercase(Locale.ROOT)}::${tag.lowercase(Locale.ROOT)}"
            val sameDayType = parts.isWeekend == now.isWeekend
            // Distance 30, same weekend or weekday type, 10 days old: 1-30/90*0.35=0.883, times
            // 1.5, times 1-10/120*0.3=0.975, gives about 1.29. At 60 days recency falls to 0.85.
            val closenessWeight = 1 - (distance.toDouble() / (windowMinutes + 15)) * 0.35
            val dayTypeWeight = if (sameDayType) 1.5 else 0.75
            val ageDays = maxOf(ageMs, 0L).toDouble() / (24 * 60 * 60 * 1000)
            val recencyWeight = 1 - (ageDays / (lookbackDays * 2)) * 0.3
            val inc = closenessWeight * dayTypeWeight * recencyWeight

            val bucket = map[key]
            if (bucket == null) {
                map[key] = Bucket(
                    key = key,
                    content = raw,
                    tag = tag,
                    count = 1,
                    sameDayTypeCount = if (sameDayType) 1 else 0,
                    score = inc,
                    lastSeenMs = rec.startMs
                )
            } else {
                bucket.count += 1
                if (sameDayType) bucket.sameDayTypeCount += 1
                bucket.score += inc
                // The newest record decides the displayed content and tag.
                if (rec.startMs > bucket.lastSeenMs) {
                    bucket.lastSeenMs = rec.startMs
                    bucket.content = raw
                    bucket.tag = tag
                }
            }
        }

        // Ties on score are broken by count, then by recency. sortedWith is stable, so full ties
        // keep first-seen insertion order.
        return map.values
            .sortedWith(
                compareByDescending<Bucket> { it.score }
                    .thenByDescending { it.count }
                    .thenByDescending { it.lastSeenMs }
            )
            .take(maxItems)
            .map { b ->
                val text = if (b.tag.isNotBlank()) "${b.content} #${b.tag}" else b.content
                CircadianSuggestion(
                    key = b.key,
                    content = b.content,
                    tag = b.tag,
                    label = text,
                    insertText = text,
                    count = b.count,
                    sameDayTypeCount = b.sameDayTypeCount,
                    score = b.score
                )
            }
    }

    /** 免费版：仅当首条建议出现次数不少于 [minCount] 时返回。 */
    fun pickFreeHabitTeaser(
        suggestions: List<CircadianSuggestion>,
        minCount: Int = 2
    ): CircadianSuggestion? =
        suggestions.firstOrNull()?.takeIf { it.count >= minCount }

    /**
     * For example, a 12-character text becomes its first 10 characters plus an ellipsis. Length
     * counts UTF-16 units.
     */
    fun truncateHabit(text: String, maxLen: Int = 10): String {
        val t = text.trim()
        return if (t.length > maxLen) t.take(maxLen) + "\u2026" else t
    }

    private val LEADING_TIME_RE =
        Regex("^\\s*(\\d{1,2}[:：]\\d{2})\\s*[-~—–至到]\\s*(\\d{1,2}[:：]\\d{2})(?:\\s+|$)")
    private val INLINE_TAG_RE = Regex("#([^\\s#]+)")

    private const val PREF_NAME = "timarkin_smart_capture"

    /**
     * The key is per user, and the flag is false until setLocalEnabled writes it.
     */
    fun isLocalEnabled(context: Context, userId: Int): Boolean =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean("enabled_$userId", false)

    fun setLocalEnabled(context: Context, userId: Int, enabled: Boolean) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean("enabled_$userId", enabled)
            .apply()
    }

    /**
     * Writes a fixed marker that overwrites any earlier last_member_source value.
     */
    fun recordSmartCaptureAttribution(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString("last_member_source", "smart_capture")
            .apply()
    }
}
