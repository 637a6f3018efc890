/*
 * Gson-mapped quick buttons with limit and count values, whose Kotlin defaults are 8 and 0.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class QuickButtonsData(
    @SerializedName("buttons")
    val buttons: List<QuickButton>,
    @SerializedName("limit")
    val limit: Int = 8,
    @SerializedName("count")
    val count: Int = 0
)
