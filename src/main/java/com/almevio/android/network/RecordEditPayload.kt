/*
 * Builds the JSON body for editing a TimeRecord, copying its scalar fields and deriving a flat and
 * a hierarchical form from its slash-separated tag strings.
 */
package com.almevio.android.network

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.almevio.android.data.model.TimeRecord

object RecordEditPayload {
    fun fields(record: TimeRecord): JsonObject = JsonObject().apply {
        addProperty("content", record.content)
        addProperty("startTime", record.startTime)
        addProperty("endTime", record.endTime)
        addProperty("rating", record.rating ?: 0)
        add("todoId", record.todoId?.let(::JsonPrimitive) ?: JsonNull.INSTANCE)

        val images = JsonArray().apply {
            record.images.forEach { add(JsonPrimitive(it)) }
        }
        add("images", images)

        val flatTags = JsonArray().apply {
            // Flat tags keep only the part before the first slash, deduplicated, so "Work/Dev" and
            // "Work/Meet" yield a single "Work".
            record.tags.map { it.substringBefore('/') }.distinct().forEach { add(JsonPrimitive(it)) }
        }
        add("tags", flatTags)

        val hierarchical = JsonArray().apply {
            // Only tags containing a slash produce entries. "Work/Dev" gives primary "Work",
            // secondary "Dev", tertiary "" and full "Work/Dev". Segments past the third appear
            // only in full.
            record.tags.filter { it.contains('/') }.distinct().forEach { raw ->
                val parts = raw.split('/')
                add(JsonObject().apply {
                    addProperty("primary", parts[0])
                    addProperty("secondary", parts.getOrElse(1) { "" })
                    addProperty("tertiary", parts.getOrElse(2) { "" })
                    addProperty("full", raw)
                })
            }
        }
        add("hierarchicalTags", hierarchical)
    }
}
