/*
 * Request-body converter placed before Gson: a JsonElement body (JsonObject, JsonArray) is written
 * as it stands, JsonNull members included, so a field set to JsonNull reaches the server as an
 * explicit null (clearing it) instead of being dropped. Every other type is left to Gson.
 */
package com.almevio.android.network

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

object ExplicitJsonBodyConverter : Converter.Factory() {
    private val gson = GsonBuilder().serializeNulls().create()
    private val json = "application/json; charset=UTF-8".toMediaType()

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody>? {
        val raw = type as? Class<*> ?: return null
        if (!JsonElement::class.java.isAssignableFrom(raw)) return null
        return Converter<JsonElement, RequestBody> { gson.toJson(it).toRequestBody(json) }
    }
}
