/*
 * Request body sending voice text together with a current-time string.
 */
package com.almevio.android.network

data class ParseVoiceRequest(val voiceText: String, val currentTime: String)
