/*
 * Sealed outcome type: Finished carries nothing, while the other three variants each wrap the same
 * TimelineSyncEvent.
 */
package com.almevio.android.ui.workspace

sealed class TimelineResolveOutcome {
    object Finished : TimelineResolveOutcome()
    data class NoFreeSlots(val event: TimelineSyncEvent) : TimelineResolveOutcome()
    data class SyncedWithBar(val event: TimelineSyncEvent) : TimelineResolveOutcome()
    data class Conflict(val event: TimelineSyncEvent) : TimelineResolveOutcome()
}
