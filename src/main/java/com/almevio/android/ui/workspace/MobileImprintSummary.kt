/*
 * Holds a dated preview: excerpt, optional first image and word count.
 */
package com.almevio.android.ui.workspace

data class MobileImprintSummary(
    val date: String = "",
    val excerpt: String = "",
    val firstImage: String? = null,
    val wordCount: Int = 0,
)
