/*
 * Validates a cloud check-in response and turns it into a MobileCloudCheckinSnapshot, throwing
 * IllegalStateException at the first mismatch. The body must use contract version 2, belong to the
 * given account, match the requested day when one is given, come from the cloud source, and carry
 * summary counts that agree with each other. A card is present exactly when done is true. Its
 * clock time must equal the event instant formatted in the card's zone, unless the time is marked
 * unknown.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.almevio.android.ui.me.MobileOverview
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object MobileCloudCheckinRules {
    /**
     * A zone name is accepted only if this device's TimeZone lists it.
     */
    private val zones = TimeZone.getAvailableIDs().toSet()

    fun parse(
        response: JsonObject,
        accountId: Int,
        requestedDay: String? = null,
    ): MobileCloudCheckinSnapshot {
        val body = MobileLibraryRules.data(response)
        check(body.integer("contractVersion") == 2 && body.integer("accountId") == accountId) { "云端打卡账号或版本不一致" }
        check(body.string("source") == "cloud") { "打卡数据尚未由云端确认" }
        val day = body.string("date")
        val today = body.string("today")
        val zone = body.string("timezone")
        // The reported date may never be later than the server's today.
        check(MobileTodoEditorRules.validDay(day) && MobileTodoEditorRules.validDay(today) && day <= today && (requestedDay == null || day == requestedDay)) { "云端打卡日期或时区无效" }
        check(zone in zones) { "云端打卡日期或时区无效" }
        val summary = libObject(body["summary"])
        val streak = summary.integer("consecutiveDays")
        val total = summary.integer("totalDays")
        // A streak can never exceed the total number of checked-in days.
        check(streak <= total) { "云端打卡统计不一致" }
        val done = checkNotNull(libBool(body["done"])) { "云端打卡状态无效" }
        val synced = body.string("syncedAt")
        check(MobileOverview.timestamp(synced) != null) { "云端同步时间无效" }
        val card = body["card"]?.takeUnless(JsonElement::isJsonNull)?.let { libObject(it) }
        // Done and the presence of a card must agree in both directions.
        check(done == (card != null)) { "云端打卡卡片不完整" }
        var checkedAt: String? = null
        var revision: Int? = null
        val completed = if (card == null) null else {
            // A completed day means the streak and the total are each at least 1.
            check(card.text("day") == day && streak > 0 && total > 0) { "云端打卡卡片日期无效" }
            val cardZone = card.text("timezone")
            check(cardZone in zones && card.text("meaning") in listOf("wake", "checkin")) { "云端打卡时区或类型无效" }
            val timeKnown = checkNotNull(libBool(card["timeKnown"])) { "云端打卡时刻状态无效" }
            val clock = libString(card["time"])
            val eventAt = libString(card["eventAt"])
            if (timeKnown) {
                val timestamp = checkNotNull(eventAt?.let(MobileOverview::timestamp)) { "云端打卡时刻缺失" }
                val assigned = SimpleDateFormat("HH:mm", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone(cardZone)
                }.format(Date(timestamp))
                // For example, an eventAt at 23:30 in the card's zone needs the time "23:30" and
                // must fall on the card's date in that zone.
                check(MobileOverview.day(timestamp, TimeZone.getTimeZone(cardZone)) == day && clock == assigned) { "云端打卡日期与时刻不一致" }
            } else check(clock == null && eventAt == null) { "历史打卡时刻尚未确认" }
            checkedAt = libString(card["checkedAt"])
            check(checkedAt?.let(MobileOverview::timestamp) != null) { "首次打卡时间无效" }
            revision = card.integer("revision")
            // A missing clock time is shown as a dash.
            MobileCheckinCard(day, clock ?: "—", streak, total, cardZone, true, card.text("meaning"), timeKnown)
        }
        // checkedAt and revision stay null when there is no card.
        return MobileCloudCheckinSnapshot(accountId, day, today, zone, done, streak, total, completed, checkedAt, revision, synced)
    }

    /**
     * A null from libString fails the check, so a required text field cannot be missing.
     */
    private fun JsonObject.string(name: String) = checkNotNull(libString(get(name))) { "云端打卡数据格式不完整" }

    // Accepts only whole, non-negative numbers that fit in an Int.
    private fun JsonObject.integer(name: String): Int {
        val value = checkNotNull(libNumber(get(name))) { "云端打卡统计格式无效" }
        check(value.isFinite() && value >= 0.0 &&
            value <= Int.MAX_VALUE && value == value.toInt().toDouble()) { "云端打卡统计格式无效" }
        return value.toInt()
    }
}
