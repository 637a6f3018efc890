/*
 * Holds a suggested time range with its prefill text and reason.
 */
package com.almevio.android.ui.workspace

data class SmartPrefillResult(val startTime: String, val endTime: String, val prefillText: String, val startMinute: Int, val endMinute: Int, val reason: String)
