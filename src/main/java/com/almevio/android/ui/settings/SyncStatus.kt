/*
 * Models sync progress as idle, running, finished with stats and a direction string, or failed
 * with a message.
 */
package com.almevio.android.ui.settings

import com.almevio.android.data.repository.SyncStats

// 同步状态
sealed class SyncStatus {
    object Idle : SyncStatus()
    object Running : SyncStatus()
    /** direction: 同步方向 */
    data class Done(val stats: SyncStats, val direction: String) : SyncStatus()
    data class Error(val message: String) : SyncStatus()
}
