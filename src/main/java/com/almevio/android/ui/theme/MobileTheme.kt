/*
 * Describes one wallpaper theme: a key identifying it, colors, glow colors, and dark and VIP
 * flags.
 */
package com.almevio.android.ui.theme

import androidx.compose.ui.graphics.Color

data class MobileTheme(
    val key: String,
    val name: String,
    val primary: Color,
    val base: Color,
    val glow: List<Color>,
    val dark: Boolean = false,
    val vip: Boolean = false,
    val description: String = "",
)
