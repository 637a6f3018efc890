/*
 * Receipt holding a fingerprint, end, mutable saved flag and optional tagVersion.
 */
package com.almevio.android.ui.workspace

data class MobileTimerReceipt(
    val fingerprint: String,
    val end: Long,
    var saved: Boolean,
    val tagVersion: Int? = null
)
