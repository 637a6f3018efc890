/*
 * Holds one check-in's poster values and formats its day string as a Chinese date line.
 */
package com.almevio.android.ui.workspace

import java.util.Calendar

data class MobileCheckinCard(
    val day: String,
    val time: String,
    val streak: Int,
    val total: Int,
    val timezone: String = "",
    val cloud: Boolean = false,
    val meaning: String = "checkin",
    val timeKnown: Boolean = true
) {
    val dateText: String get() {
        val parts = day.split('-')
        // Month and day pass through toInt, so a 03 part prints as 3; DAY_OF_WEEK runs 1 to 7, so
        // minus one indexes the list.
        return "${parts[0]}年${parts[1].toInt()}月${parts[2].toInt()}日 周${listOf("日","一","二","三","四","五","六")[Calendar.getInstance().apply { timeInMillis = MobilePlanRules.date(day, 720) }.get(Calendar.DAY_OF_WEEK) - 1]}"
    }
}
