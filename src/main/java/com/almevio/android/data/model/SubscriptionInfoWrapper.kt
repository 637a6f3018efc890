/*
 * Groups a required subscription detail with optional access and pricing data, mapped from JSON by
 * Gson.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class SubscriptionInfoWrapper(
    val access: MobileHistoryAccess? = null,
    @SerializedName("subscription") val subscription: SubscriptionDetail,
    @SerializedName("pricing") val pricing: PricingInfo? = null
)
