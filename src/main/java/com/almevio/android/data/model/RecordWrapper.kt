/*
 * Wraps one TimeRecord under the JSON key record for Gson mapping.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class RecordWrapper(
    @SerializedName("record")
    val record: TimeRecord
)
