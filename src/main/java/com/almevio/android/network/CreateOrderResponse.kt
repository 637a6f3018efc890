/*
 * Gson maps the orderNo, amount, paymentUrl and qrcode fields into this order result.
 */
package com.almevio.android.network

import com.google.gson.annotations.SerializedName

/**
 * Declared defaults: amount is 0.0 and qrcode is null.
 */
data class CreateOrderResponse(
    @SerializedName("orderNo") val orderNo: String,
    @SerializedName("amount") val amount: Double = 0.0,
    @SerializedName("paymentUrl") val paymentUrl: String,
    @SerializedName("qrcode") val qrcode: String? = null
)
