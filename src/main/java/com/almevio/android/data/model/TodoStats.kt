/*
 * Reply data of GET todos/stats: the user's todo counts by status.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class TodoStats(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("pending") val pending: Int = 0,
    @SerializedName("inProgress") val inProgress: Int = 0,
    @SerializedName("completed") val completed: Int = 0,
    @SerializedName("cancelled") val cancelled: Int = 0
)
