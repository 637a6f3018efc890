/*
 * Pairs an owner id with a token, compared by value.
 */
package com.almevio.android.data.manager

data class CalendarMirrorSession(
    val owner: Int,
    val token: String
)
