/*
 * Holds one tag row's display values, with its level and child totals.
 */
package com.almevio.android.ui.tag

data class FlatTagNode(
    val displayName: String,
    val fullPath: String,
    val level: Int,
    val count: Int,
    val color: String?,
    val hasChildren: Boolean,
    val childCount: Int,
)
