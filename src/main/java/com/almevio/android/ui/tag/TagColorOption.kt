package com.almevio.android.ui.tag

import androidx.compose.ui.graphics.Color

/**
 * A selectable tag color: its hex string and the matching Compose color.
 */
data class TagColorOption(
    val hex: String,
    val color: Color,
)
