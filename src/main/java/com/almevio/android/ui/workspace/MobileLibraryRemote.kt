/*
 * A Retrofit service whose calls take the full request path through @Url and return the raw
 * Response, so callers check status and body themselves.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface MobileLibraryRemote {
  @GET suspend fun get(@Url path: String): Response<JsonObject>

  @POST suspend fun post(@Url path: String, @Body fields: JsonObject): Response<JsonObject>

  @PUT suspend fun put(@Url path: String, @Body fields: JsonObject): Response<JsonObject>

  @HTTP(method = "DELETE", path = "", hasBody = true)
  suspend fun delete(@Url path: String, @Body fields: JsonObject): Response<JsonObject>
}
