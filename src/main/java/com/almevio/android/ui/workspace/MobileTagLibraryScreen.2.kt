package com.almevio.android.ui.workspace

import androidx.compose.ui.graphics.Color

// Parses a hex colour string; any parse failure falls back to a fixed default colour.
fun libraryColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }
        .getOrDefault(Color(0xFF8E8981))
