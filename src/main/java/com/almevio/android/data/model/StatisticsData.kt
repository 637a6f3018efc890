/*
 * Gson maps the JSON tagStats object to a tag-to-number map, empty by default.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class StatisticsData(
    @SerializedName("tagStats") val tagStats: Map<String, Double> = emptyMap()
)
