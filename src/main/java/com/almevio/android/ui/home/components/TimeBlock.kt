/*
 * One indexed, colored block with an optional tag that defaults to null.
 */
package com.almevio.android.ui.home.components

import androidx.compose.ui.graphics.Color

data class TimeBlock(
    val blockIndex: Int,
    val color: Color,
    val tag: String? = null
)
