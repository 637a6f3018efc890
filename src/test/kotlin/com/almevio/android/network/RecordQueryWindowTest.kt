/*
 * RecordQueryWindow: a day range becomes the zone's midnight bounds (the end the next midnight when
 * records may overlap it, else the last millisecond of the day); other values pass unchanged.
 */
package com.almevio.android.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.TimeZone

class RecordQueryWindowTest {
    private val shanghai = TimeZone.getTimeZone("Asia/Shanghai")

    @Test
    fun dayBoundsFollowZoneAndOverlap() {
        assertEquals(
            "2024-03-05T00:00:00.000+08:00" to "2024-03-08T00:00:00.000+08:00",
            RecordQueryWindow.resolve("2024-03-05", "2024-03-07", shanghai)
        )
        assertEquals(
            "2024-12-31T00:00:00.000+08:00" to "2024-12-31T23:59:59.999+08:00",
            RecordQueryWindow.resolve("2024-12-31", "2024-12-31", shanghai, overlap = false)
        )
        assertEquals(
            "2024-03-05T00:00:00.000Z" to "2024-03-06T00:00:00.000Z",
            RecordQueryWindow.resolve("2024-03-05", "2024-03-05", TimeZone.getTimeZone("UTC"))
        )
    }

    @Test
    fun timestampsAndNullPassAndImpossibleDaysAreRefused() {
        val stamp = "2024-03-05T09:00:00+08:00"
        assertEquals(stamp to null, RecordQueryWindow.resolve(stamp, null, shanghai))
        assertThrows(IllegalArgumentException::class.java) { RecordQueryWindow.resolve("2024-02-30", null, shanghai) }
    }
}
