/*
 * Turns date-only query bounds into full timestamps in a given zone, leaving null or any other
 * text unchanged. The start maps to local midnight and the end to the following midnight.
 */
package com.almevio.android.network

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object RecordQueryWindow {
    fun resolve(
        start: String?,
        end: String?,
        zone: TimeZone = TimeZone.getDefault(),
        overlap: Boolean = true
    ): Pair<String?, String?> {
        fun boundary(value: String?, isEnd: Boolean): String? {
            // Only strings shaped exactly like yyyy-MM-dd are converted; timestamps already sent
            // pass straight through.
            if (value == null || !value.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) return value
            val parser = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
                timeZone = zone
                isLenient = false
            }
            val position = ParsePosition(0)
            val date = parser.parse(value, position)
            // Strict parsing with a full-length check rejects impossible dates, such as a
            // thirtieth of February, with IllegalArgumentException.
            require(date != null && position.index == value.length) { "日期无效，请重新选择" }
            val calendar = java.util.Calendar.getInstance(zone).apply {
                time = date
                // With overlap, the end becomes 00:00:00.000 of the next day plus the zone offset.
                // Without it, the end is one millisecond earlier, 23:59:59.999 of the chosen day.
                if (isEnd) add(java.util.Calendar.DATE, 1)
                if (isEnd && !overlap) add(java.util.Calendar.MILLISECOND, -1)
            }
            return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
                .apply { timeZone = zone }
                .format(Date(calendar.timeInMillis))
        }

        return boundary(start, false) to boundary(end, true)
    }
}
