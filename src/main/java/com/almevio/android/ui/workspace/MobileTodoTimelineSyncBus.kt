/*
 * Keeps only the newest timeline sync event in one StateFlow: emit overwrites it, and clear resets
 * it to null.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow

object MobileTodoTimelineSyncBus {
    val current = MutableStateFlow<TimelineSyncEvent?>(null)

    fun emit(event: TimelineSyncEvent?) {
        current.value = event
    }

    fun clear() {
        current.value = null
    }
}
