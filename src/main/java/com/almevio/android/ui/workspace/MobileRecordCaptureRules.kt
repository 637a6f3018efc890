/*
 * Parses a typed record line. Tags are split off first, then the first time range left in the
 * title becomes an interval on the given day and is cut out of the title.
 */
package com.almevio.android.ui.workspace

object MobileRecordCaptureRules {
    /**
     * Each end is H:MM or HH:MM, four digits, or one or two digits, joined by -, ~, 到 or 至. The
     * lookarounds reject matches next to other digits or hyphens, so three-digit times never
     * match.
     */
    private val range = Regex("""(?<![0-9-])([0-9]{1,2}:[0-9]{2}|[0-9]{4}|[0-9]{1,2})\s*[-~到至]\s*([0-9]{1,2}:[0-9]{2}|[0-9]{4}|[0-9]{1,2})(?![0-9-])""")

    fun parse(text: String, day: String, known: List<String> = emptyList()): MobileRecordCapture {
        val tagged = MobileTaskTagRules.parse(text, known)
        val match = range.find(tagged.title) ?: return MobileRecordCapture(tagged.title, tagged.tags, null)
        val interval = MobileRecordTimeRules.range(day, parseClock(match.groupValues[1]), parseClock(match.groupValues[2]))
        return MobileRecordCapture(tagged.title.removeRange(match.range).trim(), tagged.tags, interval)
    }

    /**
     * Worked examples: "0930" becomes "09:30", and "9" becomes "9:00".
     */
    private fun parseClock(value: String): String =
        if (':' in value) value else if (value.length == 4) "${value.take(2)}:${value.takeLast(2)}" else "$value:00"
}
