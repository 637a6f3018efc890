/*
 * Wraps an optional snapshot with status flags; the defaults give an empty, idle, error-free
 * state.
 */
package com.almevio.android.ui.workspace

data class MobileCloudCheckinState(
    val snapshot: MobileCloudCheckinSnapshot? = null,
    val busy: Boolean = false,
    val confirmed: Boolean = false,
    val pending: Boolean = false,
    val error: String? = null
)
