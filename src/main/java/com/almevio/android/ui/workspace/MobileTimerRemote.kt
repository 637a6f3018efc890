/*
 * Retrofit interface that reads and updates the profile and uploads records one at a time or in
 * batches. Every call returns the raw Response wrapping an ApiResponse body.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.almevio.android.data.model.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

interface MobileTimerRemote {
    @GET("auth/me")
    suspend fun me(): Response<ApiResponse<JsonObject>>

    @PUT("auth/profile")
    suspend fun profile(@Body fields: JsonObject): Response<ApiResponse<JsonElement>>

    /**
     * Uploads several MobileTimerBody rows in one request.
     */
    @POST("records/batch")
    suspend fun batch(@Body rows: List<MobileTimerBody>): Response<ApiResponse<JsonElement>>

    @POST("records")
    suspend fun single(@Body row: MobileTimerBody): Response<ApiResponse<JsonElement>>
}
