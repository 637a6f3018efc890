/*
 * Holds an order's paid flag, status and order number as read from JSON by Gson.
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName

data class OrderStatusResponse(@SerializedName("isPaid") val isPaid: Boolean = false, @SerializedName("status") val status: String? = null, @SerializedName("orderNo") val orderNo: String? = null)
