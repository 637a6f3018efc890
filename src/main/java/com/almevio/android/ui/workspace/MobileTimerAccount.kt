/*
 * Holds an account's settings JSON and reads the optional open record stored under "openRecord".
 */
package com.almevio.android.ui.workspace

import com.google.gson.Gson
import com.google.gson.JsonObject

data class MobileTimerAccount(
    val id: Int,
    val settings: JsonObject
) {
    val hasOpenPayload: Boolean
        get() = settings.has("openRecord") && !settings.get("openRecord").isJsonNull

    val open: MobileOpenRecord?
        get() = runCatching {
            Gson().fromJson(settings.get("openRecord"), MobileOpenRecord::class.java)
        }.getOrNull()?.takeIf { it.start != null && it.content.isNotBlank() }
}
