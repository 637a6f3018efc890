/*
 * Holds per-day image drafts for one owner and controls one upload batch at a time. A caller
 * selects a day, captures the context, begins a batch, adds images to it, then finishes it. Each
 * step checks the batch, its context and the owner against the current state, so stale work is
 * refused.
 */
package com.almevio.android.ui.workspace

import java.util.UUID

class MobileImprintImages {
    data class Context(val day: String, val owner: String, val scope: UUID) {
        override fun toString() = "Imprint image context(redacted)"
    }

    data class Batch(val context: Context, val id: UUID)

    private val drafts = mutableMapOf<String, List<String>>()
    var active: Batch? = null
        private set
    var context: Context? = null
        private set

    val current: List<String>
        get() = context?.day?.let { drafts[it] }.orEmpty()
    val uploading: Boolean
        get() = active != null

    /**
     * An empty owner counts as absent, and no owner leaves context null. Switching owners drops
     * every draft, and a fresh scope is made only when the day or owner changes.
     */
    fun select(day: String, owner: String?) {
        val normalized = owner?.takeUnless { it.isEmpty() }
        if (context?.owner != normalized) {
            drafts.clear()
            active = null
        }
        if (context?.day == day && context?.owner == normalized) return
        active = null
        context = normalized?.let { Context(day, it, UUID.randomUUID()) }
    }

    // At most 9 images per day; only one batch may be uploading at a time.
    fun begin(captured: Context, count: Int, owner: String?): Batch? {
        // Capacity counts the drafts already saved: with 7 saved, a count of 3 fails because 3 > 9
        // - 7.
        if (captured != context || captured.owner != owner || active != null || count <= 0 || count > 9 - current.size) return null
        return Batch(captured, UUID.randomUUID()).also { active = it }
    }
    fun accepts(batch: Batch, owner: String?) =
        active == batch && context == batch.context && batch.context.owner == owner

    /**
     * Because && stops at the first false, the trimmed value is stored only after the batch and
     * capacity checks pass and the image is valid.
     */
    fun add(value: String, batch: Batch, owner: String?) =
        accepts(batch, owner) && current.size < 9 && MobileImprintRules.validImage(value)
            .also { if (it) drafts[batch.context.day] = current + value.trim() }
    fun finish(batch: Batch, owner: String?): Boolean {
        if (!accepts(batch, owner)) return false
        active = null
        return true
    }

    fun remove(index: Int) {
        val day = context?.day ?: return
        if (uploading || index !in current.indices) return
        drafts[day] = current.filterIndexed { at, _ -> at != index }
    }

    /**
     * The draft is removed only while it still equals the given snapshot, so later edits are kept.
     */
    fun clear(day: String, matching: List<String>) {
        if (drafts[day] == matching) drafts.remove(day)
    }
    /**
     * A new scope makes contexts captured earlier unequal, so begin refuses them.
     */
    fun cancel() {
        active = null
        context = context?.copy(scope = UUID.randomUUID())
    }
}
