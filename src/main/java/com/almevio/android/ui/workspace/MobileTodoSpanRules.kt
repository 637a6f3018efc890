package com.almevio.android.ui.workspace

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object MobileTodoSpanRules {
    private const val PREFIX = "span:"

    private val SPAN_REGEX = Regex("^span:(\\d{4}-\\d{2}-\\d{2})\\.\\.(\\d{4}-\\d{2}-\\d{2})$")
    private val DATE_REGEX = Regex("^\\d{4}-\\d{2}-\\d{2}$")

    private fun parseUtcMillis(day: String): Long? {
        if (!DATE_REGEX.matches(day)) return null
        // Use a strict, UTC-based calendar so "2026-02-30" rejects (no spill) and
        // cross-timezone parity is preserved.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        format.isLenient = false
        val parsed = runCatching { format.parse(day) }.getOrNull() ?: return null
        // Round-trip check: the parsed date must format back to exactly the input string.
        return if (format.format(parsed) == day) parsed.time else null
    }

    fun isValidIsoDate(day: String?): Boolean {
        return !day.isNullOrBlank() && parseUtcMillis(day) != null
    }

    fun parse(scheduledTime: String?): MobileTodoSpan? {
        val trimmed = scheduledTime?.trim() ?: return null
        val match = SPAN_REGEX.matchEntire(trimmed) ?: return null
        val start = match.groupValues[1]
        val end = match.groupValues[2]

        val startMs = parseUtcMillis(start) ?: return null
        val endMs = parseUtcMillis(end) ?: return null
        // Reversed ranges are rejected here, while format swaps them, so only ordered strings
        // round-trip.
        if (endMs < startMs) return null

        // Inclusive count between UTC midnights. For 2026-03-01..2026-03-03 the difference is
        // 172,800,000 ms, which divided by 86,400,000 gives 2, plus 1 gives 3 days. Equal dates
        // give 1.
        val days = (((endMs - startMs) / 86_400_000L).toInt() + 1).coerceAtLeast(1)
        return MobileTodoSpan(start = start, end = end, days = days)
    }

    /** The field sheet's span check: in span mode the end may not come before the start. */
    fun validationError(spanMode: Boolean, start: String, end: String): String? =
        if (spanMode && end < start) "结束日期不能早于开始日期" else null

    fun format(start: String, end: String): String {
        require(isValidIsoDate(start) && isValidIsoDate(end)) {
            "跨天待定起止日期格式不正确，需为 YYYY-MM-DD"
        }
        // Zero-padded ISO dates sort correctly as strings, so the earlier date always comes first.
        val (lo, hi) = if (start <= end) Pair(start, end) else Pair(end, start)
        return "${PREFIX}${lo}..${hi}"
    }

    fun isSpan(scheduledTime: String?): Boolean {
        return parse(scheduledTime) != null
    }

    fun label(scheduledTime: String?): String? {
        val span = parse(scheduledTime) ?: return null
        // drop(5) removes the "YYYY-" part, so 2026-03-01 shows as 03-01.
        return "跨 ${span.days} 天 · 时间待定（${span.start.drop(5)}~${span.end.drop(5)}）"
    }

    fun includesDate(scheduledTime: String?, targetDate: String): Boolean {
        if (!isValidIsoDate(targetDate)) return false
        val span = parse(scheduledTime) ?: return false
        // Both sides are validated YYYY-MM-DD strings, so string comparison matches date order.
        // Both ends are inclusive.
        return targetDate >= span.start && targetDate <= span.end
    }
}
