/*
 * Turns schedule text and timestamps into normalized times for to-do items, such as "下午3点到4点"
 * becoming "15:00-16:00", and joins a "yyyy-MM-dd" day with an "HH:mm" time to get epoch
 * milliseconds or an ISO-8601 string with an offset. clock and parse check text and throw
 * IllegalStateException through error() with messages shown to the user. read builds a
 * MobileScheduleDraft from stored start, end and text, payload turns a draft plus a day into a
 * MobileSchedulePayload, and duration, moveStart and nativeStart derive new drafts. input takes a
 * quick-entry line and removes, in order, a priority marker, a date word, a time or range and
 * #tags, so the rest becomes the title. All calendar math uses the default time zone, except the
 * day count in payload.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object MobileScheduleRules {
    private const val PERIOD = "凌晨|早上|上午|中午|下午|傍晚|晚上"
    /**
     * Matches one or two digits or one to three Chinese numeral characters; parseNumeral returns
     * null for forms it cannot read, such as "三三".
     */
    private const val NUMBER = "[0-9]{1,2}|[零一二两三四五六七八九十]{1,3}"
    // A single clock time such as "15:00", "下午3点" or "三点半", without capturing groups.
    private const val CLOCK = "(?:(?:$PERIOD)\\s*)?(?:$NUMBER)(?:[:：][0-9]{2}|点(?:半|一刻|三刻|[0-9]{1,2}分?)?)"

    // Parses an Arabic or Chinese numeral up to 99.
    private fun parseNumeral(s: String): Int? {
        s.toIntOrNull()?.let { return it }
        val d = mapOf("零" to 0, "一" to 1, "二" to 2, "两" to 2, "三" to 3, "四" to 4, "五" to 5, "六" to 6, "七" to 7, "八" to 8, "九" to 9)
        if (s == "十") return 10
        if ('十' in s) {
            val p = s.split('十')
            if (p.size != 2) return null
            // An empty left side counts as one ten: "十三" gives 13, "二十五" gives 25 and "三十" gives
            // 30. A second '十' makes three parts and returns null.
            return (p[0].isEmpty().let { if (it) 1 else d[p[0]] ?: return null } * 10) + (if (p[1].isEmpty()) 0 else d[p[1]] ?: return null)
        }
        return d[s]
    }

    /**
     * The inherited period applies only when raw has no period of its own. For example, "3点半" with
     * "下午" gives hour 15 and minute 30, so the result is "15:30".
     */
    fun clock(raw: String, inherited: String = ""): String {
        // Group 1 is the period, 2 the hour, 3 the minutes after a colon and 4 the suffix after 点;
        // the suffix is optional, so a bare "3" gives "03:00".
        val match = Regex("^($PERIOD)?\\s*($NUMBER)(?:[:：]([0-9]{2})|点(半|一刻|三刻|[0-9]{1,2}分?)?)?$").matchEntire(raw.trim())
            ?: error("请输入时间，例如 15:00 或下午3点")
        val number = parseNumeral(match.groupValues[2]) ?: error("时间无效")
        var h = number
        val period = match.groupValues[1].ifEmpty { inherited }
        val m = if (match.groupValues[3].isNotEmpty()) match.groupValues[3].toInt() else when (match.groupValues[4]) {
            "" -> 0
            "半" -> 30
            "一刻" -> 15
            "三刻" -> 45
            else -> match.groupValues[4].removeSuffix("分").toInt()
        }
        // Afternoon words add 12 only below noon, so "下午12点" stays 12:00. 中午 shifts only below 11,
        // so "中午1点" becomes 13:00 while "中午12点" stays 12:00, and "凌晨12点" or "晚上12点"
        // becomes 00:00.
        if (h < 12 && period in listOf("下午", "傍晚", "晚上")) h += 12
        if (period == "中午" && h < 11) h += 12
        if (period in listOf("凌晨", "晚上") && h == 12) h = 0
        // Catches values the pattern allows but a clock cannot hold, such as "25:00" or "3:75".
        if (h !in 0..23 || m !in 0..59) error("时间应在 00:00 至 23:59 之间")
        return "%02d:%02d".format(Locale.US, h, m)
    }

    /**
     * Expects the padded "HH:mm" form that clock produces; other text throws.
     */
    fun minutes(s: String): Int {
        val p = s.split(':'); return p[0].toInt() * 60 + p[1].toInt()
    }

    /**
     * Reverses minutes for 0..1439: 570 gives "09:30".
     */
    fun format(m: Int): String = "%02d:%02d".format(Locale.US, m / 60, m % 60)

    fun parse(raw: String): Pair<String, String> {
        val t = raw.trim()
        // Blank input means no time at all, and a single time returns an empty end.
        if (t.isBlank()) return "" to ""
        val parts = Regex("\\s*(?:到|至|[-–—~～])\\s*").split(t)
        // Rejects three or more parts and a separator with nothing after it.
        if (parts.size > 2 || parts.size == 2 && parts[1].isEmpty()) error("请补全一个时间段，例如 15:00-16:00")
        // The end time inherits the start's period word, e.g. "下午3点到4点".
        val inherited = Regex(PERIOD).find(parts[0])?.value.orEmpty()
        val start = clock(parts[0])
        val end = parts.getOrNull(1)?.let { clock(it, inherited) }.orEmpty()
        // An end equal to the start is rejected as well, so a range always has a positive length
        // within one day.
        if (end.isNotEmpty() && minutes(end) <= minutes(start)) error("结束须晚于开始；跨日请使用完整日期与时间")
        return start to end
    }

    fun clock(at: Long): String = SimpleDateFormat("HH:mm", Locale.US).format(Date(at))
    fun day(at: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(at))

    /**
     * Non-lenient parsing plus a check that the value formats back exactly rejects impossible
     * days, unpadded hours like "9:05" and wall-clock times that format differently in the default
     * zone.
     */
    fun date(day: String, clock: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { isLenient = false }
        val date = format.parse("$day $clock") ?: error("日期或时间无效")
        if (format.format(date) != "$day $clock") error("日期或时间无效，请重新选择")
        return date.time
    }

    /**
     * Includes milliseconds and the default zone's offset.
     */
    private fun iso(at: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date(at))

    fun read(start: String?, end: String?, text: String?, day: String? = null): MobileScheduleDraft {
        val nativeStart = MobileOverview.timestamp(start)
        val nativeEnd = MobileOverview.timestamp(end)
        // With both timestamps known, they win over any text.
        if (nativeStart != null && nativeEnd != null) return MobileScheduleDraft("${clock(nativeStart)}-${clock(nativeEnd)}", nativeStart, nativeEnd)
        // An interval ending at or before its start runs into the next day.
        if (!day.isNullOrBlank() && !text.isNullOrBlank()) runCatching {
            Regex("^(\\d{1,2}:\\d{2})-(\\d{1,2}:\\d{2})$").matchEntire(text)?.groupValues?.let {
                val localStart = clock(it[1])
                val localEnd = clock(it[2])
                if (minutes(localEnd) <= minutes(localStart)) {
                    val localStartAt = date(day, localStart)
                    val localEndAt = Calendar.getInstance().run { timeInMillis = localStartAt; add(Calendar.DAY_OF_MONTH, 1); timeInMillis }
                    return MobileScheduleDraft("$localStart-$localEnd", localStartAt, date(day(localEndAt), localEnd))
                }
            }
        }
        // A start with no end keeps the stored text, or else the start's clock.
        if (nativeStart != null && end.isNullOrBlank()) return MobileScheduleDraft(text?.takeIf(String::isNotBlank) ?: clock(nativeStart))
        // Stored times that yielded no timestamps and no text become a placeholder message draft.
        if (text.isNullOrBlank() && !(start.isNullOrBlank() && end.isNullOrBlank())) return MobileScheduleDraft("原时段无法识别，请重新设置")
        return MobileScheduleDraft(text.orEmpty())
    }

    fun payload(draft: MobileScheduleDraft, day: String): MobileSchedulePayload {
        // Checks the day even when the draft is empty, so a malformed day always throws.
        if (day.isNotBlank()) date(day, "12:00")
        if (draft.text.isBlank() && !draft.hasNativeInterval) return MobileSchedulePayload("", null, null)
        if (day.isBlank()) error("请先选择日期，或清除时间")
        if (draft.hasNativeInterval) {
            val start = draft.nativeStart!!; val end = draft.nativeEnd!!
            if (end <= start) error("结束时间要晚于开始时间")
            // Throws if the original start clock does not exist on the target day.
            val targetStart = date(day, clock(start))
            // Shift the native interval by whole calendar days onto the chosen day.
            val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC"); isLenient = false }
            // Both days are parsed in UTC, so the difference is an exact multiple of a day: moving
            // from one day to three days later gives an offset of 3.
            val offset = ((dayFormat.parse(day)!!.time - dayFormat.parse(day(start))!!.time) / 86_400_000L).toInt()
            val targetStartAt = Calendar.getInstance().run { timeInMillis = start; add(Calendar.DAY_OF_MONTH, offset); timeInMillis }
            val targetEndAt = Calendar.getInstance().run { timeInMillis = end; add(Calendar.DAY_OF_MONTH, offset); timeInMillis }
            // Adding calendar days in the local zone keeps wall-clock times unless a zone shift
            // moves them; any such change, or an end no longer after the start, is rejected.
            if (clock(targetStartAt) != clock(targetStart) || clock(targetEndAt) != clock(end) || targetEndAt <= targetStartAt) error("该日期无法保留原时段，请重新选择")
            return MobileSchedulePayload("${clock(targetStartAt)}-${clock(targetEndAt)}", iso(targetStartAt), iso(targetEndAt))
        }
        val (start, end) = parse(draft.text)
        val startAt = date(day, start)
        // A single time has no ISO values; a range puts both ends on the same day, and parse has
        // already ensured the end is later.
        return if (end.isEmpty()) MobileSchedulePayload(start, null, null)
        else MobileSchedulePayload("$start-$end", iso(startAt), iso(date(day, end)))
    }

    fun duration(draft: MobileScheduleDraft, amount: Int, now: Long = System.currentTimeMillis()): MobileScheduleDraft {
        // Only 15, 30 or 60 minutes are accepted.
        if (amount !in listOf(15, 30, 60)) error("请选择有效时长")
        val start = if (draft.hasNativeInterval) clock(draft.nativeStart!!) else parse(draft.text).first
        // With no start in the draft, the current clock time is used instead.
        val realStart = start.ifEmpty { clock(now) }
        val end = minutes(realStart) + amount
        // Example: starting at "23:30" and adding 30 reaches 1440 and is rejected, while "09:00"
        // plus 60 gives "09:00-10:00". The result carries text only.
        if (end >= 1_440) error("该时长会跨日，请调整开始时间")
        return MobileScheduleDraft("$realStart-${format(end)}")
    }

    fun moveStart(draft: MobileScheduleDraft, value: String): MobileScheduleDraft {
        val (start, end) = parse(draft.text); val moved = clock(value)
        if (end.isEmpty()) return MobileScheduleDraft(moved)
        // Keeps the length: "09:00-10:30" moved to "14:00" gives 840 + 630 - 540 = 930, which is
        // "14:00-15:30".
        val movedEnd = minutes(moved) + minutes(end) - minutes(start)
        if (movedEnd >= 1_440) error("保留时长后会跨日，请调整时间")
        return MobileScheduleDraft("$moved-${format(movedEnd)}")
    }

    fun nativeStart(draft: MobileScheduleDraft, start: Long): MobileScheduleDraft {
        // Keeps the draft's native length, or one hour when there is none. If the length is zero
        // or negative, the end falls back to the draft's end, or to the start.
        val duration = if (draft.hasNativeInterval) draft.nativeEnd!! - draft.nativeStart!! else 3_600_000L
        val end = if (duration > 0) start + duration else draft.nativeEnd ?: start
        return MobileScheduleDraft("${clock(start)}-${clock(end)}", start, end)
    }

    fun input(raw: String, base: String): MobileScheduleInput {
        var s = raw
        // Matches "!高", "!中" or "!低", or one to three bangs followed by whitespace or the end of
        // the text; the first match wins.
        val priorityRegex = Regex("[!！](高|中|低)|[!！]{1,3}(?=\\s|$)")
        val priorityMatch = priorityRegex.find(s)
        val priority: Int?
        val important: Boolean?
        if (priorityMatch != null) {
            val marker = priorityMatch.value.replace("！", "!")
            val high = "高" in priorityMatch.value || marker == "!!!"
            val medium = "中" in priorityMatch.value || marker == "!!"
            // "!!" or 中 gives 3 and important; "!!!" or 高 gives 1 and important; a single bang or
            // 低 gives 1 and not important.
            priority = if (medium) 3 else 1
            important = high || medium
            // A space replaces each removed token so the words around it do not run together.
            s = s.replaceRange(priorityMatch.range, " ")
        } else {
            priority = null
            important = null
        }

        var day: String? = null
        var extraStart: String? = null
        // 今晚 and 明晚 also suggest 20:00 and 明早 08:00; these are used only when no explicit time is
        // found. 大后天 comes before 后天 in the alternation, so the longer word wins.
        val offsets = mapOf("大后天" to 3, "后天" to 2, "明天" to 1, "今天" to 0, "今晚" to 0, "明早" to 1, "明晚" to 1)
        val relative = Regex("大后天|后天|明天|今天|今晚|明早|明晚").find(s)
        if (relative != null) {
            val calendar = Calendar.getInstance().apply { timeInMillis = date(base, "12:00"); add(Calendar.DAY_OF_MONTH, offsets.getValue(relative.value)) }
            day = day(calendar.timeInMillis)
            if (relative.value in listOf("今晚", "明晚")) extraStart = "20:00"
            if (relative.value == "明早") extraStart = "08:00"
            s = s.replaceRange(relative.range, " ")
        } else {
            val weekday = Regex("(下下|下)?(?:周|星期|礼拜)([一二三四五六日天])").find(s)
            if (weekday != null) {
                val calendar = Calendar.getInstance().apply { timeInMillis = date(base, "12:00") }
                // Monday is 1 and Sunday is 7.
                val today = calendar.get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }
                val target = mapOf("一" to 1, "二" to 2, "三" to 3, "四" to 4, "五" to 5, "六" to 6, "日" to 7, "天" to 7).getValue(weekday.groupValues[2])
                var difference = target - today
                // A plain weekday moves forward a week only if it has already passed, so today's
                // weekday means today. Seen from a Wednesday, "下周一" gives 1 - 3 + 7 = 5 days
                // ahead.
                if (weekday.groupValues[1] == "下") difference += 7
                if (weekday.groupValues[1] == "下下") difference += 14
                if (weekday.groupValues[1].isEmpty() && difference < 0) difference += 7
                calendar.add(Calendar.DAY_OF_MONTH, difference)
                day = day(calendar.timeInMillis)
                s = s.replaceRange(weekday.range, " ")
            }
        }
        // A day of the month is read only when no relative word or weekday set the day.
        if (day == null) {
            val monthDay = Regex("(\\d{1,2})[日号]").find(s)
            if (monthDay != null) {
                // Takes the first of this and the next two months in which the day exists and is not in the past.
                val dayNumber = monthDay.groupValues[1].toInt(); val base = date(base, "12:00")
                val calendar = Calendar.getInstance().apply { timeInMillis = base; set(Calendar.DAY_OF_MONTH, 1) }
                // Both sides are compared at noon, so today's date counts. With a base on the
                // 20th, "5号" skips this month's 5th and takes next month's; an impossible day is
                // skipped because date throws.
                day = (0..2).firstNotNullOfOrNull { offset ->
                    val candidate = (calendar.clone() as Calendar).apply { add(Calendar.MONTH, offset) }
                    String.format(Locale.US, "%04d-%02d-%02d", candidate.get(Calendar.YEAR), candidate.get(Calendar.MONTH) + 1, dayNumber)
                        .takeIf { runCatching { date(it, "12:00") }.getOrNull()?.let { candidateBase -> candidateBase >= base } == true }
                }
                if (day == null) error("日期无效，请重新选择")
                s = s.replaceRange(monthDay.range, " ")
            }
        }

        // A full range is looked for first, so the end inherits the start's period through parse.
        val range = Regex("($CLOCK)\\s*(?:到|至|[-–—~～])\\s*($CLOCK)").find(s)
        val text = if (range != null) {
            val (start, end) = parse(range.value)
            s = s.replaceRange(range.range, " ")
            "$start-$end"
        } else {
            Regex(CLOCK).find(s)?.let {
                // A lone time followed by a range separator is an unfinished range and is
                // rejected.
                if (Regex("^\\s*(?:到|至|[-–—~～])").containsMatchIn(s.substring(it.range.last + 1))) error("请补全结束时间")
                s = s.replaceRange(it.range, " ")
                clock(it.value)
            } ?: extraStart
        }

        // Tags may hold CJK characters, word characters and slashes; duplicates are dropped and
        // the first order is kept.
        val tags = Regex("#([一-龥\\w/]+)").findAll(s).map { it.groupValues[1] }.distinct().toList()
        s = s.replace(Regex("#[一-龥\\w/]+"), " ")
        // Collapses the spaces left by the removals; an empty result is an error.
        val title = s.replace(Regex("\\s+"), " ").trim()
        if (title.isEmpty()) error("请补充待办标题")
        return MobileScheduleInput(title, day, text, tags, priority, important)
    }
}
