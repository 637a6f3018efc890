/*
 * Immutable snapshot of the open-record screen: the record, save and status-change busy flags, an
 * error message, a pending status request and a finished session.
 */
package com.almevio.android.ui.workspace

data class MobileOpenRecordState(
    val open: MobileOpenRecord? = null,
    val busy: Boolean = false,
    val error: String? = null,
    val pendingStatus: MobileTodoStatusRequest? = null,
    val statusBusy: Boolean = false,
    val completedSession: MobileOpenRecord? = null
)
