/*
 * Null-tolerant Gson readers that return a fallback instead of throwing on missing or wrong-typed
 * elements, so a["b"].libObject()["c"] chains without checks.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

fun JsonElement?.libObject(): JsonObject = this as? JsonObject ?: JsonObject()

fun JsonElement?.libString(): String? = (this as? JsonPrimitive)?.takeIf { it.isString }?.asString

/**
 * Numeric strings count too: asDouble parses "3" to 3.0, and unparsable text gives null.
 */
fun JsonElement?.libNumber(): Double? = (this as? JsonPrimitive)?.let { runCatching { it.asDouble }.getOrNull() }

fun JsonElement?.libBool(): Boolean? = (this as? JsonPrimitive)?.takeIf { it.isBoolean }?.asBoolean

fun JsonElement?.libStrings(): List<String> =
    (this as? JsonArray)?.mapNotNull { it.libString() }.orEmpty()

// Plain-function forms of the readers above, as many callers write them: libString(x).
@JvmName("libObjectOf") fun libObject(element: JsonElement?): JsonObject = element.libObject()
@JvmName("libStringOf") fun libString(element: JsonElement?): String? = element.libString()
@JvmName("libNumberOf") fun libNumber(element: JsonElement?): Double? = element.libNumber()
@JvmName("libBoolOf") fun libBool(element: JsonElement?): Boolean? = element.libBool()
@JvmName("libStringsOf") fun libStrings(element: JsonElement?): List<String> = element.libStrings()
