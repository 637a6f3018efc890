/*
 * Builds and compares request bodies for manually added time records. defaults proposes a range,
 * body validates input and assembles the JSON payload, and same reports whether a stored row
 * already matches a built body. same expects its body argument to come from body, because it
 * normalizes tags only on the row side.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.ui.me.MobileOverview
import java.util.Calendar

object MobileSupplementRules {
    // Range ending at the current time of day on the given day, starting one hour earlier but not before midnight.
    fun defaults(day: Long, now: Long = System.currentTimeMillis()): Pair<Long, Long> {
        val current = Calendar.getInstance().apply { timeInMillis = now }
        val start = Calendar.getInstance().apply {
            timeInMillis = day
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        // End keeps the day but takes the current hour and minute, with seconds zeroed; at 00:20,
        // end is 00:20 and one hour earlier falls before midnight, so start is clamped to
        // midnight.
        val end = (start.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, current.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, current.get(Calendar.MINUTE))
        }.timeInMillis
        return maxOf(start.timeInMillis, end - 3_600_000L) to end
    }

    fun body(start: Long, end: Long, content: String, tags: List<String>, rating: Int, images: List<String>, todoId: Int?): JsonObject {
        val cleanText = content.trim()
        // Allows up to 5000 trimmed characters, at most 24 hours, rating 0 to 5 and nine images;
        // otherwise throws IllegalArgumentException.
        require(cleanText.isNotEmpty() && cleanText.length <= 5000 && end > start && end - start <= 86_400_000L && rating in 0..5 && images.size <= 9) {
            "请检查正文和起止时间；开始与结束不能相同"
        }
        val body = obj("startTime" to MobileTimerEngine.iso(start), "endTime" to MobileTimerEngine.iso(end), "content" to cleanText, "tags" to MobileRecordTags.normalize(tags), "rating" to rating, "images" to images)
        todoId?.takeIf { it > 0 }?.let { body.addProperty("todoId", it) }
        return body
    }

    fun same(row: JsonObject, body: JsonObject): Boolean =
        listOf("startTime", "endTime").all { MobileOverview.timestamp(row.text(it)) == MobileOverview.timestamp(body.text(it)) } &&
            row.text("content") == body.text("content") && row.count("todoId") == body.count("todoId") &&
            row.count("rating") == body.count("rating") && MobileRecordTags.normalize(row.strings("tags")) == body.strings("tags") &&
            row.strings("images") == body.strings("images")
}
