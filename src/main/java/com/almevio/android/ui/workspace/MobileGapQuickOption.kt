/*
 * One quick-fill choice for a time gap, with its absolute end time.
 */
package com.almevio.android.ui.workspace

data class MobileGapQuickOption(
    val id: String,
    val label: String,
    val minutes: Int,
    val isFillAll: Boolean,
    val targetEnd: Long,
)
