/*
 * Result of parsing a typed record: leftover text, tags, and an optional interval.
 */
package com.almevio.android.ui.workspace

data class MobileRecordCapture(
    val content: String,
    val tags: List<String>,
    val interval: Pair<Long, Long>?,
)
