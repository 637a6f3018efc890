/*
 * Stops a quick-record operation from overlapping another one on the same key, or repeating it too
 * soon, for a single owner. begin hands out a ticket, current checks that it is still the live
 * one, and finish releases it. A change of owner clears all tickets and cooldowns.
 */
package com.almevio.android.ui.workspace

import java.util.UUID

class MobileQuickRecordGate(private val now: () -> Double = { System.nanoTime() / 1_000_000_000.0 }) {
    data class Ticket(val id: UUID, val key: String, val owner: String) { override fun toString() = "Quick record operation(redacted)" }
    private var owner: String? = null
    private val active = mutableMapOf<String, Ticket>()
    private val until = mutableMapOf<String, Double>()
    @Synchronized fun begin(key: String, owner: String?): Ticket? {
        if (this.owner != owner) {
            this.owner = owner
            active.clear()
            until.clear()
        }
        // Returns null for an empty owner or key, a key already in progress, or a key still
        // cooling down; a success finishing at 10.0 blocks begin until 10.8.
        if (owner.isNullOrEmpty() || key.isEmpty() || active[key] != null || now() < (until[key] ?: Double.NEGATIVE_INFINITY)) return null
        val ticket = Ticket(UUID.randomUUID(), key, owner)
        active[key] = ticket
        return ticket
    }
    @Synchronized fun current(ticket: Ticket, owner: String?) = this.owner == owner && owner == ticket.owner && active[ticket.key] == ticket
    @Synchronized fun finish(ticket: Ticket, success: Boolean, owner: String?): Boolean {
        // A stale ticket, such as one issued before an owner switch, is rejected and leaves the
        // state unchanged.
        if (!current(ticket, owner)) return false
        active.remove(ticket.key)
        // Short cooldown before the same key can be recorded again
        if (success) until[ticket.key] = now() + 0.8
        return true
    }
    companion object { val shared = MobileQuickRecordGate() }
}
