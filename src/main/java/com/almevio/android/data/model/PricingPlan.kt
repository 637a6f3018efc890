/*
 * One pricing plan as mapped by Gson: its amount, name and integer duration.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class PricingPlan(
    @SerializedName("amount")
    val amount: Double = 0.0,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("duration")
    val duration: Int = 0
)
