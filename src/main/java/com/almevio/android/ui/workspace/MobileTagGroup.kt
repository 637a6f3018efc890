/*
 * Holds one tag group's name, color, minutes, child names and integer percent.
 */
package com.almevio.android.ui.workspace

data class MobileTagGroup(val name: String, val color: String, val minutes: Double, val children: List<String>, val percent: Int)
