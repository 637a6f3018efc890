/*
 * Pairs an emoji with theme text; DateGroup holds it as nullable.
 */
package com.almevio.android.ui.timeline

data class DayTheme(
    val emoji: String,
    val theme: String
)
