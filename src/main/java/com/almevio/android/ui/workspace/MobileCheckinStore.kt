/*
 * Keeps one account's local check-ins as a single JSON text in MobileDraftStorage, keyed by day.
 * Every public method first reloads and validates the whole document through days(), so records,
 * streaks and totals always come from the stored text. record() adds today's entry only once and
 * confirms the write by reading it back. card() and status() work out the streak by stepping back
 * one day at a time.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MobileCheckinStore(
    private val storage: MobileDraftStorage,
    account: Int,
    private val current: () -> Boolean = { true },
) {
    // The key includes the account, so each account's check-ins are stored separately.
    val key = "mobile_home_checkins_v1:$account"

    init {
        require(account > 0)
    }

    fun days(): JsonObject {
        check(current()) { "账号已切换，请重新打开打卡" }
        // When nothing is stored yet, there are no check-ins, so an empty object is returned.
        val text = storage.read(key) ?: return JsonObject()
        return try {
            val root = JsonParser().parse(text).asJsonObject
            check(root.count("version") == 1)
            val days = root["days"].asJsonObject
            days.entrySet().forEach { (day, value) ->
                check(MobileTodoEditorRules.validDay(day))
                val entry = value.asJsonObject
                check(entry.text("time").matches(Regex("([01]\\d|2[0-3]):[0-5]\\d")))
                check(entry.text("firstTime")
                    .matches(Regex("([01]\\d|2[0-3]):[0-5]\\d")))
                check(entry.text("meaning") in listOf("wake", "checkin"))
                check(entry["revision"]?.isJsonPrimitive == true)
            }
            days
        } catch (failure: Exception) {
            throw IllegalStateException("本机打卡暂时无法读取，请重试")
        }
    }

    fun record(now: Long = System.currentTimeMillis(), zone: TimeZone = TimeZone.getDefault()): MobileCheckinCard {
        val day = MobileOverview.day(now, zone)
        val days = days()
        // A day that is already stored is left unchanged, so repeated calls keep the first
        // recorded time.
        if (!days.has(day)) {
            val time = SimpleDateFormat("HH:mm", Locale.US).apply {
                timeZone = zone
            }.format(Date(now))
            days.add(day, obj("time" to time, "firstTime" to time, "meaning" to "checkin", "revision" to now))
            val text = obj("version" to 1, "defaultMeaning" to "checkin", "days" to days).toString()
            // The save counts only if the account is still current and the text read back matches
            // exactly.
            check(current() && storage.write(key, text) && storage.read(key) == text) { "打卡未保存，请检查本机存储后重试" }
        }
        return card(day)!!
    }

    fun card(day: String): MobileCheckinCard? {
        val days = days()
        val row = days[day]?.asJsonObject ?: return null
        val meaning = row.text("meaning")
        val time = row.text(if (meaning == "wake") "firstTime" else "time")
        // The total counts stored days up to and including this one, comparing day strings as
        // text.
        return MobileCheckinCard(day, time, streak(days, day), days.keySet().count { it <= day })
    }

    fun status(day: String): MobileCheckinStatus {
        val days = days()
        val done = days.has(day)
        // If the day is not done, the streak is counted from the previous day, so an unbroken run
        // up to yesterday still shows.
        return MobileCheckinStatus(done, streak(days, if (done) day else MobileWorkspaceRules.addDays(day, -1)))
    }

    // With three consecutive stored days ending at day, the loop counts 3 and stops at the first
    // missing day.
    private fun streak(days: JsonObject, day: String): Int {
        var value = 0
        var current = day
        while (days.has(current)) {
            value++
            current = MobileWorkspaceRules.addDays(current, -1)
        }
        return value
    }
}
