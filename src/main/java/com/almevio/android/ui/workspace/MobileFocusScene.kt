/*
 * Immutable theme for a focus scene: dark flag, accent colour and quote.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.graphics.Color

internal data class MobileFocusScene(val key: String, val name: String, val dark: Boolean, val accent: Color, val quote: String)
