/*
 * The day-relative time rules that the timeline, record forms and quick records build on:
 * ranges from clock texts (overnight, invalid and reversed input), clipping to a day, clock text
 * with the 24:00 end, and the drag selection's snapping.
 */
package com.almevio.android.ui.workspace

import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test

/**
 * A plain JVM test: MobileRecordTimeRules is called directly, with no Robolectric runner.
 */
class MobileRecordTimeRulesTest {
    /**
     * The default zone is captured when the instance is built, before fixZone changes it, so
     * restoreZone can put it back.
     */
    private val zone = TimeZone.getDefault()
    private val hour = 3_600_000L

    /**
     * Asia/Shanghai has no daylight-saving shifts, so the day is exactly 24 hours long, which the
     * first assertion relies on.
     */
    @Before fun fixZone() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
    @After fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun rangesFromClockTexts() {
        val (dayStart, dayEnd) = MobileRecordTimeRules.bounds("2024-03-05")
        assertEquals(24 * hour, dayEnd - dayStart)
        // A single-digit hour such as "9:00" is accepted. It gives dayStart plus 9 h to dayStart
        // plus 10.5 h.
        assertEquals(dayStart + 9 * hour to dayStart + 10 * hour + 30 * 60_000, MobileRecordTimeRules.range("2024-03-05", "9:00", "10:30"))
        assertEquals(dayStart + 9 * hour to dayEnd, MobileRecordTimeRules.range("2024-03-05", "09:00", "24:00"))
        // An earlier end falls on the next day only when overnight is asked for.
        assertEquals(dayStart + 23 * hour to dayEnd + hour, MobileRecordTimeRules.range("2024-03-05", "23:00", "01:00", true))
        // Without the overnight flag, an end earlier than the start is rejected. So are an equal
        // start and end, and text that is not a clock.
        assertThrows(IllegalArgumentException::class.java) { MobileRecordTimeRules.range("2024-03-05", "23:00", "01:00") }
        assertThrows(IllegalArgumentException::class.java) { MobileRecordTimeRules.range("2024-03-05", "9:00", "9:00") }
        assertThrows(IllegalArgumentException::class.java) { MobileRecordTimeRules.range("2024-03-05", "9点", "10:00") }
    }

    @Test
    fun clippingAndClockText() {
        val (dayStart, dayEnd) = MobileRecordTimeRules.bounds("2024-03-05")
        assertEquals(dayStart to dayStart + hour, MobileRecordTimeRules.clip(dayStart - hour, dayStart + hour, "2024-03-05"))
        assertEquals(dayEnd - hour to dayEnd, MobileRecordTimeRules.clip(dayEnd - hour, dayEnd + hour, "2024-03-05"))
        // A range starting exactly at dayEnd has nothing inside the day, so clip gives null; so
        // does a reversed range.
        assertNull(MobileRecordTimeRules.clip(dayEnd, dayEnd + hour, "2024-03-05"))
        assertNull(MobileRecordTimeRules.clip(dayStart + 2 * hour, dayStart + hour, "2024-03-05"))
        // The same instant formats as 00:00, or as 24:00 when end is set. Mid-day times are
        // unaffected by end.
        assertEquals("00:00", MobileRecordTimeRules.clock(dayEnd, "2024-03-05"))
        assertEquals("24:00", MobileRecordTimeRules.clock(dayEnd, "2024-03-05", end = true))
        assertEquals("09:30", MobileRecordTimeRules.clock(dayStart + 9 * hour + 30 * 60_000, "2024-03-05", end = true))
    }

    @Test
    fun dragSelectionSnapsAndOrders() {
        // snap turns a minute offset into a whole minute within the day: 1500 is clamped to 1440
        // and -20 to 0.
        assertEquals(540, MobileRecordTimeRules.snap(541.9f))
        assertEquals(1_440, MobileRecordTimeRules.snap(1_500f))
        assertEquals(0, MobileRecordTimeRules.snap(-20f))
        // selection orders its two ends. Equal ends become a five-minute span, 540 to 545.
        assertEquals(540 to 600, MobileRecordTimeRules.selection(600, 540))
        assertEquals(540 to 545, MobileRecordTimeRules.selection(540, 540))
        val (start, end) = MobileRecordTimeRules.selectionTimes("2024-03-05", 540 to 600)
        // selectionTimes turns minutes of the day into epoch milliseconds, so 540 to 600 spans
        // exactly one hour.
        assertEquals(hour, end - start)
    }
}
