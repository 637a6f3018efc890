/*
 * Bundles a skin's id, label, VIP flag, drawable resource and three Compose colors.
 */
package com.almevio.android.ui.todo

import androidx.compose.ui.graphics.Color

data class FocusSkinData(
    val id: String,
    val label: String,
    val isVip: Boolean,
    val drawableResId: Int,
    val overlayColor: Color,
    val accentColor: Color,
    val dotColor: Color
)
