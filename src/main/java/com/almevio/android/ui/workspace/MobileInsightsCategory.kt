/*
 * Holds a category's name, its minutes as a Double and an integer percent.
 */
package com.almevio.android.ui.workspace

data class MobileInsightsCategory(
    val name: String,
    val minutes: Double,
    val percent: Int,
)
