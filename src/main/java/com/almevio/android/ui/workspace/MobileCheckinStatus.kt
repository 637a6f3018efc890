/*
 * Pairs a day's done flag with a count of consecutive checked-in days.
 */
package com.almevio.android.ui.workspace

data class MobileCheckinStatus(
    val done: Boolean,
    val streak: Int,
)
