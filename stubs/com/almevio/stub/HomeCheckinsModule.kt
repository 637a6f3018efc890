/*
 * Stand-in backend, home check-ins (contract version 2): the account's day (today in the check-in
 * zone, or ?day=) with its streak and total computed from the stored check-ins and the day's card;
 * a check-in of today, stored once per day with the server's time.
 */
package com.almevio.stub

import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

object HomeCheckinsModule : StubModule {
    override fun register(server: StubServer) {
        server.get("home-checkins/me") { call ->
            val account = call.user()
            val zone = zone(account)
            val today = LocalDate.now(zone)
            val day = call.query["day"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw Reply.Failure(400, "日期无效", "VALIDATION") } ?: today
            if (day > today) throw Reply.Failure(400, "日期无效", "VALIDATION")
            Reply.ok(snapshot(account, zone, today, day))
        }
        server.post("home-checkins/me") { call ->
            val account = call.user()
            val zone = runCatching { ZoneId.of(call.str("timezone")) }.getOrNull() ?: throw Reply.Failure(400, "时区无效", "VALIDATION")
            val day = LocalDate.now(zone).toString()
            if (call.str("day") != day) throw Reply.Failure(409, "打卡日期与云端今天不一致", "DAY_MISMATCH")
            val rows = account.table("home_checkins")
            if (rows.none { Rows.text(it, "day") == day }) {
                val now = Instant.now().truncatedTo(ChronoUnit.MILLIS)
                rows += JsonObject().apply {
                    addProperty("id", server.store.nextId())
                    addProperty("day", day)
                    addProperty("timezone", zone.id)
                    addProperty("meaning", call.str("meaning") ?: "checkin")
                    addProperty("eventAt", now.toString())
                    addProperty("checkedAt", now.toString())
                    addProperty("revision", 1)
                }
            }
            Reply.ok(JsonObject().apply { addProperty("recorded", true) })
        }
    }

    /** The zone of the newest check-in, else the server's. */
    private fun zone(account: Account): ZoneId =
        account.table("home_checkins").lastOrNull()?.let { ZoneId.of(Rows.text(it, "timezone")) } ?: ZoneId.systemDefault()

    private fun snapshot(account: Account, zone: ZoneId, today: LocalDate, day: LocalDate): JsonObject {
        val rows = account.table("home_checkins")
        val days = rows.mapNotNull { Rows.text(it, "day")?.let(LocalDate::parse) }.filter { it <= day }.toSet()
        val card = rows.firstOrNull { Rows.text(it, "day") == day.toString() }
        var streak = 0
        var from = if (day in days) day else day.minusDays(1)
        while (from in days) { streak++; from = from.minusDays(1) }
        return JsonObject().apply {
            addProperty("contractVersion", 2)
            addProperty("accountId", account.id)
            addProperty("source", "cloud")
            addProperty("date", day.toString())
            addProperty("today", today.toString())
            addProperty("timezone", zone.id)
            add("summary", JsonObject().apply { addProperty("consecutiveDays", streak); addProperty("totalDays", days.size) })
            addProperty("done", card != null)
            addProperty("syncedAt", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString())
            add("card", card?.let { row ->
                val cardZone = ZoneId.of(Rows.text(row, "timezone"))
                JsonObject().apply {
                    addProperty("day", Rows.text(row, "day"))
                    addProperty("timezone", cardZone.id)
                    addProperty("meaning", Rows.text(row, "meaning"))
                    addProperty("timeKnown", true)
                    addProperty("time", DateTimeFormatter.ofPattern("HH:mm").format(Instant.parse(Rows.text(row, "eventAt")).atZone(cardZone)))
                    addProperty("eventAt", Rows.text(row, "eventAt"))
                    addProperty("checkedAt", Rows.text(row, "checkedAt"))
                    addProperty("revision", row.get("revision").asInt)
                }
            } ?: com.google.gson.JsonNull.INSTANCE)
        }
    }
}
