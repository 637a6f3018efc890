/*
 * Holds the sound switches and focus tone, coercing unknown tones to "crystal" and detecting
 * confirmed transitions into "completed".
 */
package com.almevio.android.ui.workspace

data class MobileSoundPreferences(
    val todoEnabled: Boolean = true,
    val focusEnabled: Boolean = true,
    val focusTone: String = "crystal",
) {
    companion object {
        val tones = listOf("crystal", "ping", "chime", "triangle", "alert", "warm")
        /**
         * Labels pair with tones by index.
         */
        val labels = listOf("水晶", "叮咚", "风铃", "三角铃", "提示音", "温暖")

        fun normalize(tone: String?) = tone?.takeIf { it in tones } ?: "crystal"

        /**
         * A repeated "completed" returns false, because previous must differ.
         */
        fun completed(
            previous: String?,
            requested: String?,
            confirmed: Boolean,
            sameOwner: Boolean = true,
        ) = confirmed && sameOwner && previous != "completed" && requested == "completed"
    }
}
