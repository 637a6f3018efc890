/*
 * Holds save state for one owner token: bodies awaiting confirmation, finished intents, and
 * intents being written; the companion offers one process-wide instance.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

internal class MobileSupplementLedger {
    private var owner: String? = null
    val pending = mutableMapOf<String, JsonObject>()
    val done = mutableSetOf<String>()
    val writing = mutableSetOf<String>()

    fun use(token: String) {
        if (token != owner) {
            owner = token
            pending.clear()
            done.clear()
            writing.clear()
        }
    }

    companion object {
        val shared = MobileSupplementLedger()
    }
}
