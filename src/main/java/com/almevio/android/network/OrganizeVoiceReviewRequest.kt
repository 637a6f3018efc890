/*
 * Request body pairing spoken review text with its date string.
 */
package com.almevio.android.network

data class OrganizeVoiceReviewRequest(val voiceText: String, val date: String)
