/*
 * Holds only the chosen plan type string for creating an order.
 */
package com.almevio.android.network

data class CreateOrderRequest(
    val planType: String
)
