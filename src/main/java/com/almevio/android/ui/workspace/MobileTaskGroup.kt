/*
 * An immutable data holder that pairs a group title with its ordered list of task rows.
 */
package com.almevio.android.ui.workspace

data class MobileTaskGroup(
    val title: String,
    val rows: List<MobileTaskRow>
)
