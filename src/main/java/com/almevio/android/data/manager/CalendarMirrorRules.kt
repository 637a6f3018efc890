/*
 * Turns record API responses into CalendarMirrorMutation values. mutations checks the status, the
 * success flag, the method and the path, then reads a records array, a single record, or the data
 * object itself into CalendarMirrorRecord entries. A DELETE yields a mutation that carries only
 * the id. recordAbsent recognises one specific not-found reply, and date parses offset timestamps
 * with or without milliseconds.
 */
package com.almevio.android.data.manager

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale

object CalendarMirrorRules {
    /**
     * True only for a 404 whose JSON has success false and exactly the expected message; malformed
     * JSON, a non-object body or missing fields yield false through getOrDefault.
     */
    fun recordAbsent(status: Int, body: String): Boolean = runCatching {
        val root = JsonParser().parse(body).asJsonObject
        status == 404 && root.get("success")?.takeIf { !it.asBoolean }?.let {
            root.get("message")?.asString == "记录不存在"
        } == true
    }.getOrDefault(false)

    fun date(value: String): Long? {
        // Each pattern gets a fresh strict formatter, and a parse counts only if it consumed the
        // whole string, so trailing text fails both patterns and null is returned.
        listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX").forEach { pattern ->
            val formatter = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
            val position = ParsePosition(0)
            val date = formatter.parse(value, position)
            if (date != null && position.index == value.length) {
                return date.time
            }
        }
        return null
    }

    // Derives the record changes implied by a successful record API response.
    fun mutations(rawPath: String, method: String, status: Int, root: JsonObject): List<CalendarMirrorMutation> {
        // A non-2xx status, or a success field that is missing, not a primitive or false, yields
        // no mutations.
        if (status !in 200..299 || root.get("success")?.takeIf { it.isJsonPrimitive }?.asBoolean != true) return emptyList()
        val path = rawPath.removePrefix("/api")
        // Only positive decimal ids match, so /records/0 or /records/abc give null and no
        // mutation.
        val deleteId = path.takeIf { method == "DELETE" && it.matches(Regex("/records/[1-9][0-9]*")) }
            ?.substringAfterLast('/')?.toInt()
        if (method == "DELETE") return deleteId?.let { listOf(CalendarMirrorMutation(id = it)) } ?: emptyList()
        val successful = method == "POST" && (
                path in listOf("/records", "/records/batch") ||
                        path.matches(Regex("/quick-buttons/[1-9][0-9]*/record"))
                ) || method == "PUT" && path.matches(Regex("/records/[1-9][0-9]*"))
        if (!successful) return emptyList()

        val data = root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: return emptyList()
        // Prefers a records array, then a record object, otherwise treats data itself as the
        // single record.
        val records = when {
            data.get("records")?.isJsonArray == true -> data.get("records").asJsonArray
            data.get("record")?.isJsonObject == true -> listOf(data.get("record"))
            else -> listOf(data)
        }
        return records.mapNotNull { element ->
            runCatching {
                val source = element.asJsonObject
                val recordId = source.get("id").asInt
                // A PUT must return the id named in its path; an element with a missing or wrongly
                // typed field is dropped by getOrNull without affecting the others.
                if (recordId <= 0 || method == "PUT" && recordId.toString() != path.substringAfterLast('/')) return@mapNotNull null
                CalendarMirrorMutation(
                    id = recordId,
                    record = CalendarMirrorRecord(
                        id = recordId,
                        userId = source.get("userId")?.takeIf { !it.isJsonNull }?.asInt,
                        content = source.get("content").asString,
                        startTime = source.get("startTime").asString,
                        endTime = source.get("endTime").asString,
                        tags = source.get("tags")?.takeIf { it.isJsonArray }?.asJsonArray
                            ?.map { it.asString }.orEmpty(),
                        importSource = source.get("importSource")?.takeIf { !it.isJsonNull }?.asString
                    )
                )
            }.getOrNull()
        }
    }
}
