/*
 * Pairs a category with the anchor point of its label and a left-side flag.
 */
package com.almevio.android.ui.workspace

import androidx.compose.ui.geometry.Offset

data class Label(
    val category: MobileInsightsCategory,
    val point: Offset,
    val left: Boolean,
)
