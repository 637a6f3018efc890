/*
 * Result of AI voice parsing: time range, content, tags, confidence, corrected text, token usage
 * and cost.
 */
package com.almevio.android.data.model

data class AIVoiceParseResponse(
    val startTime: String,
    val endTime: String,
    val content: String,
    val tags: List<String>,
    val confidence: Double,
    val correctedText: String,
    val tokensUsed: Int = 0,
    val cost: Double = 0.0
)
