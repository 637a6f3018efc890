/*
 * Immutable record of one account's check-in for a date; card, checkedAt and revision may be null,
 * but syncedAt never is.
 */
package com.almevio.android.ui.workspace

data class MobileCloudCheckinSnapshot(
    val accountId: Int,
    val date: String,
    val today: String,
    val timezone: String,
    val done: Boolean,
    val streak: Int,
    val total: Int,
    val card: MobileCheckinCard?,
    val checkedAt: String?,
    val revision: Int?,
    val syncedAt: String
)
