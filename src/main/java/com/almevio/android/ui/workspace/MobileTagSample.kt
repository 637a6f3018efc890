/*
 * A text sample with its tags and a numeric at value that orders samples.
 */
package com.almevio.android.ui.workspace

data class MobileTagSample(
    val text: String,
    val tags: List<String>,
    val at: Double,
)
