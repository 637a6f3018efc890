/*
 * Stand-in backend helpers shared by the area modules: row lookup by id, merging a request body
 * into a row, paging, time parsing (ISO with offset or a plain day) and the server's local day.
 */
package com.almevio.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

object Rows {
    val zone: ZoneId get() = ZoneId.systemDefault()

    fun now(): String = Instant.now().toString()

    fun today(): String = LocalDate.now(zone).toString()

    /** The row with this id, or a 404 reply naming [what]. */
    fun find(table: List<JsonObject>, id: String?, what: String): JsonObject =
        table.firstOrNull { it.get("id")?.asInt?.toString() == id } ?: throw Reply.Failure(404, "${what}不存在", "NOT_FOUND")

    /** Copies every member of [body] except [skip] into [row]; an explicit null clears the field. */
    fun merge(row: JsonObject, body: JsonObject, vararg skip: String): JsonObject {
        body.entrySet().filter { it.key !in skip }.forEach { (k, v) -> row.add(k, v ?: JsonNull.INSTANCE) }
        row.addProperty("updatedAt", now())
        return row
    }

    fun text(row: JsonObject, name: String): String? = row.get(name)?.takeUnless { it.isJsonNull }?.asString

    fun strings(element: JsonElement?): List<String> = when {
        element == null || element.isJsonNull -> emptyList()
        element.isJsonArray -> element.asJsonArray.mapNotNull { it.takeUnless { e -> e.isJsonNull }?.asString }
        else -> element.asString.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun array(values: List<String>): JsonArray = JsonArray().apply { values.forEach { add(it) } }

    /** An instant from "yyyy-MM-ddTHH:mm:ss[.SSS](Z|±hh:mm)" or, for a plain day, its local midnight. */
    fun instant(value: String?): Instant? {
        if (value.isNullOrBlank()) return null
        return runCatching { OffsetDateTime.parse(value).toInstant() }.getOrNull()
            ?: runCatching { Instant.parse(value) }.getOrNull()
            ?: runCatching { java.time.LocalDateTime.parse(value).atZone(zone).toInstant() }.getOrNull()
            ?: runCatching { LocalDate.parse(value.take(10)).atStartOfDay(zone).toInstant() }.getOrNull()
    }

    fun day(instant: Instant): String = instant.atZone(zone).toLocalDate().toString()

    /** One page of [rows] with the usual pagination block. */
    fun page(rows: List<JsonObject>, page: Int, limit: Int): Pair<List<JsonObject>, JsonObject> {
        val from = ((page - 1) * limit).coerceIn(0, rows.size)
        val slice = rows.subList(from, (from + limit).coerceAtMost(rows.size))
        return slice to JsonObject().apply {
            addProperty("page", page)
            addProperty("limit", limit)
            addProperty("total", rows.size)
            addProperty("pages", (rows.size + limit - 1) / limit)
        }
    }
}
