/*
 * Lists three focus modes with display and icon names, and parses text into one of them.
 */
package com.almevio.android.data.model

/**
 * Focus mode enum
 */
enum class FocusMode(val displayName: String, val icon: String) {
    FREE("自由模式", "timer"),
    POMODORO("番茄钟", "schedule"),
    CUSTOM("自定义", "tune");

    companion object {
        fun fromString(value: String): FocusMode {
            // Matching ignores case, and unknown text such as "timer" falls back to FREE.
            return when (value.lowercase()) {
                "free" -> FREE
                "pomodoro" -> POMODORO
                "custom" -> CUSTOM
                else -> FREE
            }
        }
    }
}
