/*
 * These helpers read community JSON fields by type, returning empty, zero or false instead of
 * throwing, and obj builds request bodies from key-value pairs.
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.JsonObject

// 社区协议 JSON 投影：轻量、防御式（缺失或类型不符时给安全默认）。
internal fun JsonObject.text(key: String): String = this[key]?.let { if (it.isJsonPrimitive) it.asString else null }.orEmpty()
/**
 * A missing key or a null from libNumber gives 0, and negative values are clamped to 0.
 */
internal fun JsonObject.count(key: String): Int = this[key].libNumber()?.toInt()?.coerceAtLeast(0) ?: 0
internal fun JsonObject.flag(key: String): Boolean = this[key]?.let { it.libBool() } == true
/**
 * A missing or non-object value yields a new empty object, so callers can chain reads without null
 * checks.
 */
internal fun JsonObject.child(key: String): JsonObject = this[key]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

internal fun JsonObject.rows(key: String): List<JsonObject> =
    (this[key]?.takeIf { it.isJsonArray }?.asJsonArray)?.mapNotNull { it.takeIf { el -> el.isJsonObject }?.asJsonObject }.orEmpty()

internal fun JsonObject.strings(key: String): List<String> =
    this[key].libStrings()

// The same readers in call form, as most callers write them: child(data, "profile").
@JvmName("textOf") internal fun text(o: JsonObject?, key: String): String = o?.text(key).orEmpty()
@JvmName("countOf") internal fun count(o: JsonObject, key: String): Int = o.count(key)
@JvmName("flagOf") internal fun flag(o: JsonObject?, key: String): Boolean = o?.flag(key) == true
@JvmName("childOf") internal fun child(o: JsonObject, key: String): JsonObject = o.child(key)
@JvmName("rowsOf") internal fun rows(o: JsonObject, key: String): List<JsonObject> = o.rows(key)
@JvmName("stringsOf") internal fun strings(o: JsonObject?, key: String): List<String> = o?.strings(key).orEmpty()

internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    // Each value goes through a new Gson's toJsonTree, and a null value becomes JsonNull.
    pairs.forEach { (k, v) -> add(k, Gson().toJsonTree(v)) }
}

/** A request body built in place: onGptsJsonObject { addProperty("kind", kind) }. */
internal fun onGptsJsonObject(build: JsonObject.() -> Unit): JsonObject = JsonObject().apply(build)
