/*
 * Names a day's theme, with an optional emoji and a level that defaults to 0.
 */
package com.almevio.android.network

data class DayThemeRequest(
    val theme: String,
    val emoji: String? = null,
    val level: Int = 0
)
