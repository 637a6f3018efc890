/*
 * Gson maps one page of time records plus its pagination; total simply reads pagination.total.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class RecordsResponse(
    @SerializedName("records") val records: List<TimeRecord>,
    @SerializedName("pagination") val pagination: Pagination = Pagination()
) {
    val total: Int
        get() = pagination.total
}
