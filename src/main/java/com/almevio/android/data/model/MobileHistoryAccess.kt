/*
 * History access flag and day count; historyDays defaults to 30.
 */
package com.almevio.android.data.model

data class MobileHistoryAccess(
    val active: Boolean? = null,
    val historyDays: Int? = 30
)
