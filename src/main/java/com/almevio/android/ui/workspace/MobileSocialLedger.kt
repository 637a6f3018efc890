/*
 * Keeps in-memory submission state and the draft for a single owner. Moving to a different owner
 * clears everything.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import java.util.UUID

class MobileSocialLedger {
    companion object {
        val shared = MobileSocialLedger()
    }

    private var owner: String? = null
    val writing = mutableSetOf<String>()
    val uncertain = mutableSetOf<String>()
    val confirmed = mutableMapOf<String, JsonObject>()
    var draftKind = "discussion"
    var draftText = ""
    var draftAssets: List<JsonObject> = emptyList()
    var intent = UUID.randomUUID().toString()

    /**
     * Passing the same owner again does nothing, so the state is kept. A new owner clears all sets
     * and the draft, and gets a new intent.
     */
    fun use(owner: String?) {
        if (this.owner == owner) return
        this.owner = owner
        writing.clear()
        uncertain.clear()
        confirmed.clear()
        draftKind = "discussion"
        draftText = ""
        draftAssets = emptyList()
        intent = UUID.randomUUID().toString()
    }
}
