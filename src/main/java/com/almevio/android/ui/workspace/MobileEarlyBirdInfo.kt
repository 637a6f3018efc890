/*
 * Holds an immutable label together with its remaining, limit and percentage integers.
 */
package com.almevio.android.ui.workspace

data class MobileEarlyBirdInfo(
    val label: String,
    val remaining: Int,
    val limit: Int,
    val pct: Int,
)
