/*
 * Holds up to three optional pricing plans, mapped by Gson from the JSON keys monthly, yearly and
 * lifetime.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class PricingInfo(
    @SerializedName("monthly")
    val monthly: PricingPlan? = null,

    @SerializedName("yearly")
    val yearly: PricingPlan? = null,

    @SerializedName("lifetime")
    val lifetime: PricingPlan? = null
)
