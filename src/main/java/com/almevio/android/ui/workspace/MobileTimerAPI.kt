/*
 * Suspend contract for looking up the timer account, checking and saving timer bodies, and sending
 * settings JSON.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

/** Timer operations used by the workspace. */
interface MobileTimerAPI {
    suspend fun me(): MobileTimerAccount
    suspend fun contains(rows: List<MobileTimerBody>): Boolean
    suspend fun save(rows: List<MobileTimerBody>)
    suspend fun settings(values: JsonObject)
    /**
     * The default ignores owner and returns this instance.
     */
    fun scoped(owner: String): MobileTimerAPI = this
}
