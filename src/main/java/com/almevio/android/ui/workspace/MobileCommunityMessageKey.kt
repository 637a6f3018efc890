/*
 * Keys a message row as "message:" plus its id, so it never equals a notice key.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

private object MobileCommunityMessageKey : Function1<JsonObject, String> {
    override fun invoke(it: JsonObject): String = "message:${text(it, "id")}"
}
