/*
 * Wraps a single date string, which Gson serializes under the key date.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class QuickRecordRequest(
    @SerializedName("date")
    val date: String
)
