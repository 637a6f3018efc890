/*
 * Turns a free-text line such as "09:00-10:30 meeting #work" into a timed record and formats such
 * records for display. parseTimeInput collects hashtags with extractTags and takes the first
 * time-range pattern that matches. It reads the times as Asia/Shanghai wall-clock time on a given
 * or current date, then returns UTC ISO strings, hours and activity text. Spans past midnight end
 * the next day. buildISOEndpoints re-parses for another date, and generatePreview renders a result
 * via formatTime.
 */
package com.almevio.android.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeParser {

    /**
     * On failure only success=false and error are set; on success startTime and endTime are
     * Z-suffixed UTC strings, duration is in hours, and a non-null splitRecords holds the halves
     * before and after midnight.
     */
    data class ParseResult(
        val success: Boolean,
        val startTime: String? = null,
        val endTime: String? = null,
        val content: String? = null,
        val tags: List<String> = emptyList(),
        val duration: Float? = null,
        val error: String? = null,
        val originalText: String? = null,
        val isCrossDay: Boolean = false,
        val splitRecords: List<ParseResult>? = null
    )

    /**
     * Failures come back as results, not exceptions: blank input, no recognised range,
     * out-of-range fields or no activity text left; a given targetDate must be yyyy-MM-dd.
     */
    fun parseTimeInput(input: String, targetDate: String? = null): ParseResult {
        if (input.isBlank()) {
            return ParseResult(false, error = "输入为空")
        }

        val tags = extractTags(input)
        /**
         * Tags are stripped before matching so digits inside a tag are not read as times.
         */
        val withoutTags = input.replace(Regex("#[\\u4e00-\\u9fa5\\w/]+"), "").trim()

        /**
         * Only the first pattern that matches anywhere is used, so order matters. The compact and
         * colon forms come first, and the bare 点 form only matches with no period word or digit
         * just before it, leaving those cases to the next pattern. The number-number form is last
         * as a catch-all, so "9-11" yields 09:00-11:00.
         */
        val patterns = listOf(
            Regex("""(\d{4})\s*[-~到至]\s*(\d{4})"""),
            Regex("""(\d{1,2}):(\d{2})\s*[-~到至]\s*(\d{1,2}):(\d{2})"""),
            Regex("""(?<!上午|下午|早上|晚上|\d)(\d{1,2})点\s*[-~到至]\s*(\d{1,2})点"""),
            Regex("""(上午|下午|早上|晚上)?(\d{1,2})点\s*[-~到至]\s*(上午|下午|早上|晚上)?(\d{1,2})点"""),
            Regex("""(\d{1,2})点半\s*[-~到至]\s*(\d{1,2})点半"""),
            Regex("""(\d{1,2})\s*[-~到至]\s*(\d{1,2})"""),
        )

        var match: MatchResult? = null
        var patternIndex = -1

        for ((i, pattern) in patterns.withIndex()) {
            match = pattern.find(withoutTags)
            if (match != null) {
                patternIndex = i
                break
            }
        }

        if (match == null) {
            return ParseResult(false, error = "未识别到时间，请使用如「09:00-10:30 开会」的格式")
        }

        val parsed = when (patternIndex) {
            // Four digits split into hour and minute pairs, e.g. 2230-0115 gives 22:30 to 01:15.
            0 -> {
                val s = match.groupValues[1]
                val e = match.groupValues[2]
                listOf(s.substring(0, 2).toInt(), s.substring(2, 4).toInt(), e.substring(0, 2).toInt(), e.substring(2, 4).toInt())
            }
            1 -> {
                listOf(match.groupValues[1].toInt(), match.groupValues[2].toInt(), match.groupValues[3].toInt(), match.groupValues[4].toInt())
            }
            2 -> {
                listOf(match.groupValues[1].toInt(), 0, match.groupValues[2].toInt(), 0)
            }
            3 -> {
                val sp = match.groupValues[1]
                val sh = match.groupValues[2].toInt()
                // An end without its own period word takes the start's, so 下午2点到4点 ends at 16:00.
                val ep = match.groupValues[3].ifEmpty { sp }
                val eh = match.groupValues[4].toInt()
                // Afternoon and evening words add 12 except to 12 itself, so 下午3点 is 15 while
                // other period words keep the hour as written.
                val startHour = if ((sp == "下午" || sp == "晚上") && sh != 12) sh + 12 else sh
                val endHour = if ((ep == "下午" || ep == "晚上") && eh != 12) eh + 12 else eh
                listOf(startHour, 0, endHour, 0)
            }
            4 -> {
                listOf(match.groupValues[1].toInt(), 30, match.groupValues[2].toInt(), 30)
            }
            5 -> {
                listOf(match.groupValues[1].toInt(), 0, match.groupValues[2].toInt(), 0)
            }
            else -> return ParseResult(false, error = "无法识别时间格式")
        }

        val (startHour, startMinute, rawEndHour, endMinute) = parsed
        /**
         * An end of exactly 24:00 becomes 00:00; rawEndHour keeps the 24 for the cross-day check
         * below.
         */
        val endHour = if (rawEndHour == 24 && endMinute == 0) 0 else rawEndHour

        /**
         * Checked after that conversion, so 24:00 passes but 24:30 or 25 fails.
         */
        if (startHour !in 0..23 || endHour !in 0..23 || startMinute !in 0..59 || endMinute !in 0..59) {
            return ParseResult(false, error = "时间超出范围（小时 0-23，分钟 0-59），请检查输入")
        }

        /**
         * Without targetDate the device's current date is used, zero-padded to match yyyy-MM-dd.
         */
        val (year, month, day) = if (targetDate != null) {
            val parts = targetDate.split("-")
            Triple(parts[0], parts[1], parts[2])
        } else {
            val today = Calendar.getInstance()
            Triple(
                today.get(Calendar.YEAR).toString(),
                String.format("%02d", today.get(Calendar.MONTH) + 1),
                String.format("%02d", today.get(Calendar.DAY_OF_MONTH))
            )
        }

        /**
         * Wall-clock times are read as UTC+8 and written as UTC, so 09:00 becomes 01:00:00.000Z
         * the same day.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }
        // ISO 格式（UTC）
        val isoFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        val startTotalMin = startHour * 60 + startMinute
        val endTotalMin = endHour * 60 + endMinute
        /**
         * An end not after the start means the span passes midnight; equal times count too, so
         * 08:00-08:00 spans 24 hours.
         */
        val isCrossDay = endTotalMin <= startTotalMin || rawEndHour == 24

        // 计算明天日期
        val tomorrowCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")).apply {
            set(year.toInt(), month.toInt() - 1, day.toInt())
            // Calendar rolls month and year over, so 2024-12-31 gives 2025-01-01.
            add(Calendar.DAY_OF_MONTH, 1)
        }
        val tomorrowDate = Triple(
            tomorrowCal.get(Calendar.YEAR).toString(),
            String.format("%02d", tomorrowCal.get(Calendar.MONTH) + 1),
            String.format("%02d", tomorrowCal.get(Calendar.DAY_OF_MONTH))
        )

        val startTimeStr = String.format("%s-%s-%s %02d:%02d:00", year, month, day, startHour, startMinute)
        // 跨天时结束时间用明天日期（含 24:00 的情况）
        val endDateParts = if (isCrossDay) tomorrowDate else Triple(year, month, day)
        val endTimeStr = String.format("%s-%s-%s %02d:%02d:00", endDateParts.first, endDateParts.second, endDateParts.third, endHour, endMinute)

        val startDate = dateFormat.parse(startTimeStr) ?: return ParseResult(false, error = "时间解析失败")
        val endDate = dateFormat.parse(endTimeStr) ?: return ParseResult(false, error = "时间解析失败")

        val startIso = isoFmt.format(startDate)
        val endIso = isoFmt.format(endDate)

        /**
         * Activity is what remains once every occurrence of the matched range text is removed from
         * the tag-free input.
         */
        val activity = withoutTags.replace(match.value, "").trim()
        if (activity.isEmpty()) {
            return ParseResult(false, error = "请输入活动内容，如「09:00-10:30 开会」")
        }

        // 跨天处理：拆分成两条记录（结束于 00:00 时不拆分）
        val splitRecords: List<ParseResult>? = if (isCrossDay && !(endHour == 0 && endMinute == 0)) {
            val midnightDate = dateFormat.parse(String.format("%s-%s-%s 00:00:00", tomorrowDate.first, tomorrowDate.second, tomorrowDate.third))
            if (midnightDate != null) {
                val midnightIso = isoFmt.format(midnightDate)
                // For 22:00-01:30 the parts last (1440-1320)/60 = 2.0 and 90/60 = 1.5 hours.
                val dur1 = (24 * 60 - startTotalMin) / 60f
                val dur2 = endTotalMin / 60f
                listOf(
                    ParseResult(
                        success = true,
                        startTime = startIso, endTime = midnightIso,
                        content = activity, tags = tags, duration = dur1,
                        originalText = input
                    ),
                    ParseResult(
                        success = true,
                        startTime = midnightIso, endTime = endIso,
                        content = activity, tags = tags, duration = dur2,
                        originalText = input
                    )
                )
            } else null
        } else null

        /**
         * A cross-day span adds a full day to the end, so 22:00-01:30 totals (90+1440-1320)/60 =
         * 3.5 hours and 21:00-24:00 gives 3.0.
         */
        val duration = (if (isCrossDay) (endTotalMin + 24 * 60) - startTotalMin else endTotalMin - startTotalMin) / 60f

        return ParseResult(
            success = true,
            startTime = startIso,
            endTime = endIso,
            content = activity,
            tags = tags,
            duration = duration,
            originalText = input,
            isCrossDay = isCrossDay,
            splitRecords = splitRecords
        )
    }

    /**
     * The parsed span's ISO start and end placed on [date] (yyyy-MM-dd): the original text is
     * parsed again for that day; a result without text, or one that fails, keeps its own times.
     */
    fun buildISOEndpoints(parseResult: ParseResult, date: String?): Pair<String, String> {
        val onDay = parseResult.originalText?.let { parseTimeInput(it, date) }?.takeIf { it.success } ?: parseResult
        return (onDay.startTime ?: "") to (onDay.endTime ?: "")
    }

    fun extractTags(text: String): List<String> {
        val tagRegex = Regex("#([\\u4e00-\\u9fa5\\w\\-/]+)")
        val tags = mutableListOf<String>()
        for (m in tagRegex.findAll(text)) {
            tags.add(m.groupValues[1])
        }
        // Tags come back without their # in first-seen order, repeats dropped.
        return tags.distinct()
    }

    /**
     * Parses the Z-suffixed strings made by parseTimeInput and shows HH:mm in the device's default
     * time zone; any unparsable input yields an empty string.
     */
    fun formatTime(isoTime: String): String {
        return try {
            val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault())
            val date = fmt.parse(isoTime)
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(date ?: return "")
        } catch (e: Exception) {
            ""
        }
    }

    fun formatDate(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
    }

    fun getTodayDate(): String = formatDate(Date())

    /**
     * A failed result or one missing either endpoint gives an empty string.
     */
    fun generatePreview(parseResult: ParseResult): String {
        if (!parseResult.success || parseResult.startTime == null || parseResult.endTime == null) {
            return ""
        }
        val start = formatTime(parseResult.startTime)
        val end = formatTime(parseResult.endTime)
        return "$start - $end | ${parseResult.content}"
    }
}
