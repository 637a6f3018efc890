/*
 * Immutable scene screen state: JSON data, selected and tag lists, current step, load and save
 * flags, and an optional error.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

data class MobileSceneState(
    val data: JsonObject = JsonObject(),
    val selected: List<String> = emptyList(),
    val tags: List<String> = emptyList(),
    val step: Int = 0,
    val loaded: Boolean = false,
    val loading: Boolean = false,
    val saving: Boolean = false,
    val error: String? = null,
)
