package com.almevio.android.ui.analytics

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Immutable display data for one summary card: an icon, a label, a value string and a unit string.
 */
internal data class SummaryCardItem(
    val icon: ImageVector,
    val label: String,
    val value: String,
    val unit: String
)
