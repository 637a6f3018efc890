package com.almevio.android.network

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.almevio.android.data.model.RecordWrapper
import com.almevio.android.data.model.TimeRecord
import com.almevio.android.data.model.Todo
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType

class MobilePayloadAdapters : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType = type.rawType
        val parameterizedType = type.type as? ParameterizedType
        val argumentType = parameterizedType?.actualTypeArguments?.firstOrNull()
            .let { it as? WildcardType }
            ?.upperBounds
            ?.firstOrNull()
            ?: parameterizedType?.actualTypeArguments?.firstOrNull()
        val isTodoList = rawType == List::class.java && argumentType == Todo::class.java

        // Returning null lets Gson fall through to its other factories for every type not listed
        // here.
        if (rawType !in listOf(TimeRecord::class.java, Todo::class.java, RecordWrapper::class.java) && !isTodoList) {
            return null
        }

        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would
        // otherwise pick, and calling it cannot loop back into this one.
        val delegate = gson.getDelegateAdapter(this, type)
        // nullSafe handles JSON null on both sides, so read and write below never see a null value
        // or token.
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                delegate.write(out, value)
            }

            override fun read(reader: JsonReader): T {
                var element = JsonParser().parse(reader)
                if (isTodoList && element.isJsonObject && element.asJsonObject.has("todos")) {
                    element = element.asJsonObject.get("todos")
                }
                if (element.isJsonObject) {
                    val obj = element.asJsonObject
                    // An object with "id" but no "record" is taken as a bare record and becomes
                    // {"record":{...}}; an object lacking both keys is passed on unchanged.
                    if (rawType == RecordWrapper::class.java &&
                        !obj.has("record") &&
                        obj.has("id")
                    ) {
                        val wrapper = JsonObject()
                        wrapper.add("record", obj)
                        element = wrapper
                    } else if (rawType == TimeRecord::class.java || rawType == Todo::class.java) {
                        val codecFields = if (rawType == TimeRecord::class.java) {
                            listOf("tags", "hierarchicalTags", "images")
                        } else {
                            listOf("tags", "repeatDays", "completedDates", "children")
                        }
                        codecFields.forEach { fieldName ->
                            val fieldValue = obj.get(fieldName)
                            when {
                                fieldValue == null || fieldValue.isJsonNull -> {
                                    if (rawType == TimeRecord::class.java) {
                                        obj.add(fieldName, JsonArray())
                                    }
                                }
                                fieldValue.isJsonPrimitive && fieldValue.asJsonPrimitive.isString -> {
                                    val trimmed = fieldValue.asString.trim()
                                    val decoded = if (trimmed.isEmpty()) JsonArray() else JsonParser().parse(trimmed)
                                    if (!decoded.isJsonArray) {
                                        throw JsonParseException("$fieldName 不是数组")
                                    }
                                    obj.add(fieldName, decoded)
                                }
                            }
                        }

                        // Missing or null required text fields are set to "", so the delegate
                        // never leaves them null.
                        val nonNullFields = if (rawType == TimeRecord::class.java) {
                            listOf("content", "date")
                        } else {
                            listOf("title")
                        }
                        nonNullFields.forEach { fieldName ->
                            if (obj.get(fieldName) == null || obj.get(fieldName).isJsonNull) {
                                obj.addProperty(fieldName, "")
                            }
                        }

                        if (rawType == Todo::class.java) {
                            listOf("isRecurring", "_isRecurringInstance", "isPinned", "isImportant").forEach { fieldName ->
                                val fieldValue = obj.get(fieldName)
                                // A non-boolean primitive "1" or "true" becomes true, and "0" or
                                // "false" becomes false. Other values, such as 2 or "yes", reach
                                // the delegate as they are.
                                if (fieldValue != null && fieldValue.isJsonPrimitive && !fieldValue.asJsonPrimitive.isBoolean) {
                                    when (fieldValue.asString) {
                                        "1", "true" -> obj.addProperty(fieldName, true)
                                        "0", "false" -> obj.addProperty(fieldName, false)
                                    }
                                }
                            }
                        }
                    }
                }
                // Binds the rewritten tree with the delegate, so type mismatches the rewrite did
                // not cover still fail there.
                return delegate.fromJsonTree(element)
            }
        }.nullSafe()
    }
}
