/*
 * Carries spoken text and the current time for an AI parse request.
 */
package com.almevio.android.data.model

data class AIVoiceParseRequest(
    val voiceText: String,
    val currentTime: String
)
