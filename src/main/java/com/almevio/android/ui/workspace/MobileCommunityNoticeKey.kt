/*
 * Keys a notice row as "notice:" plus its id text, e.g. "7" gives "notice:7".
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

private object MobileCommunityNoticeKey : Function1<JsonObject, String> {
    override fun invoke(it: JsonObject): String = "notice:${text(it, "id")}"
}
