/*
 * TimeParser: the "09:00-10:30 开会 #标签" rules the record input rests on (formats, Shanghai wall
 * clock to UTC, spans past midnight and their split, refusals), the preview and re-anchoring onto a day.
 */
package com.almevio.android.utils

import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeParserTest {
    private val day = "2024-03-05"

    @Test
    fun readsEachTimeFormatAsShanghaiWallClock() {
        val colon = TimeParser.parseTimeInput("09:00-10:30 开会 #工作 #学习/英语", day)
        assertTrue(colon.success)
        assertEquals("2024-03-05T01:00:00.000Z", colon.startTime)
        assertEquals("2024-03-05T02:30:00.000Z", colon.endTime)
        assertEquals("开会", colon.content)
        assertEquals(listOf("工作", "学习/英语"), colon.tags)
        assertEquals(1.5f, colon.duration)

        val compact = TimeParser.parseTimeInput("0930-1100 写作", day)
        assertEquals("2024-03-05T01:30:00.000Z" to "2024-03-05T03:00:00.000Z", compact.startTime to compact.endTime)

        val afternoon = TimeParser.parseTimeInput("下午2点到下午4点 复盘", day)
        assertEquals("2024-03-05T06:00:00.000Z" to "2024-03-05T08:00:00.000Z", afternoon.startTime to afternoon.endTime)
        // The period before the first hour alone holds for both, and leaves the content.
        val prefixed = TimeParser.parseTimeInput("下午2点到4点 复盘", day)
        assertEquals("2024-03-05T06:00:00.000Z" to "2024-03-05T08:00:00.000Z", prefixed.startTime to prefixed.endTime)
        assertEquals("复盘", prefixed.content)

        // Digits inside a tag are not read as a time.
        val tagged = TimeParser.parseTimeInput("#2024计划 8-9 跑步", day)
        assertEquals("2024-03-05T00:00:00.000Z", tagged.startTime)
        assertEquals(listOf("2024计划"), tagged.tags)
    }

    @Test
    fun spanPastMidnightEndsNextDayAndSplitsAtMidnight() {
        val late = TimeParser.parseTimeInput("22:00-02:00 加班", day)
        assertTrue(late.isCrossDay)
        assertEquals("2024-03-05T18:00:00.000Z", late.endTime)
        assertEquals(4f, late.duration)
        val parts = late.splitRecords!!
        assertEquals(listOf(2f, 2f), parts.map { it.duration })
        assertEquals("2024-03-05T16:00:00.000Z", parts[0].endTime)
        assertEquals(parts[0].endTime, parts[1].startTime)

        // Ending exactly at 24:00 is the next midnight and needs no split.
        val toMidnight = TimeParser.parseTimeInput("23:00-24:00 读书", day)
        assertTrue(toMidnight.isCrossDay)
        assertEquals("2024-03-05T16:00:00.000Z", toMidnight.endTime)
        assertNull(toMidnight.splitRecords)
        assertEquals(1f, toMidnight.duration)
    }

    @Test
    fun refusesInputWithoutTimeContentOrValidRange() {
        assertEquals("输入为空", TimeParser.parseTimeInput("  ", day).error)
        listOf("开会 #工作", "09:00-10:00 #工作", "25:00-26:00 熬夜").forEach { input ->
            val result = TimeParser.parseTimeInput(input, day)
            assertFalse(input, result.success)
            assertTrue(input, !result.error.isNullOrBlank())
        }
    }

    @Test
    fun previewShowsTheParsedClockTimes() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            assertEquals("09:00 - 10:30 | 开会", TimeParser.generatePreview(TimeParser.parseTimeInput("09:00-10:30 开会", day)))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun isoEndpointsFollowTheGivenDay() {
        val parsed = TimeParser.parseTimeInput("09:00-10:00 晨会", day)
        assertEquals("2024-03-09T01:00:00.000Z" to "2024-03-09T02:00:00.000Z", TimeParser.buildISOEndpoints(parsed, "2024-03-09"))
        // A failed parse keeps what it has.
        assertEquals("" to "", TimeParser.buildISOEndpoints(TimeParser.parseTimeInput("晨会", day), "2024-03-09"))
    }
}
