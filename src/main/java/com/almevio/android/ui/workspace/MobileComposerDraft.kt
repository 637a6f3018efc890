package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

data class MobileComposerDraft(
    val start: Long,
    val end: Long,
    val text: String,
    val tags: List<String>,
    val rating: Int,
    val images: List<String>,
    val todoId: Int?,
    val linkedTitle: String,
    val intent: String,
    val pendingBody: JsonObject? = null,
    val timer: Boolean = false
)
