/*
 * Holds one device calendar's id, name, account and display color.
 */
package com.almevio.android.data.manager

data class DeviceCalendar(
    val id: Long,
    val displayName: String,
    val accountName: String,
    val color: Int = 0
)
