/*
 * Gson day name record, converted to a DayTheme by dayTheme.
 */
package com.almevio.android.data.model

import com.google.gson.annotations.SerializedName

data class MobileDayName(
    val date: String? = null,
    val theme: String? = null,
    val level: Int? = null,
    @SerializedName("is_ai_generated")
    val generated: Boolean? = null,
    @SerializedName("is_auto_generated")
    val automatic: Boolean? = null
) {
    /**
     * Null flags become false; the day argument, not the date field, is passed first.
     */
    fun dayTheme(day: String): DayTheme = DayTheme(
        day,
        theme,
        generated ?: false,
        level,
        automatic ?: false
    )
}
