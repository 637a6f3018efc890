/*
 * Write/read gate for refreshes: the start and the end of each write advance the revision, so a
 * read whose ticket was taken before or during a write is refused.
 */
package com.almevio.android.ui.workspace

class MobileRefreshGate {
    var revision = 0
        private set
    var writes = 0
        private set

    fun beginWrite() {
        writes++
        revision++
    }

    fun endWrite() {
        writes--
        revision++
    }

    fun accepts(ticket: Int): Boolean = writes == 0 && ticket == revision
}
