/*
 * Builds a click handler that reports "back" with no payload.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

fun MobileCommunityBackAction(
    onAction: (String, JsonObject?) -> Unit,
): () -> Unit = { onAction("back", null) }
