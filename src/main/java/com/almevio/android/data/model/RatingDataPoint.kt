/*
 * Pairs a label with a float average rating and an integer count.
 */
package com.almevio.android.data.model

data class RatingDataPoint(
    val label: String,
    val avgRating: Float,
    val count: Int
)
