/*
 * Holds one recorded time span in milliseconds with content and tags.
 */
package com.almevio.android.ui.workspace

data class SmartRecordSample(
    val startMs: Long,
    val endMs: Long,
    val content: String,
    val tags: List<String>,
)
