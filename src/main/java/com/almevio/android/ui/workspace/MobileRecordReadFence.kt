/*
 * Wraps a shared write gate in one lock so threads can bracket record writes with begin and end
 * and take read tickets. Settled publishes the gate's revision each time the last overlapping
 * write ends.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Process-wide read barrier around record writes. */
object MobileRecordReadFence {
    private val lock = Any()
    private val gate = MobileRefreshGate()
    /**
     * Stays 0 until the first write burst ends.
     */
    private val revisionFlow = MutableStateFlow(0)
    val settled: StateFlow<Int> = revisionFlow.asStateFlow()

    fun ticket(): Int = synchronized(lock) { gate.revision }
    fun accepts(ticket: Int): Boolean = synchronized(lock) { gate.accepts(ticket) }
    fun begin() {
        synchronized(lock) { gate.beginWrite() }
    }
    fun end() {
        synchronized(lock) {
            gate.endWrite()
            // Only the transition back to zero writers publishes the settled revision.
            if (gate.writes == 0) revisionFlow.value = gate.revision
        }
    }
}
