/*
 * Builds the lazy-list key for a feedback message: id "42" gives "thread:42".
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

/** 从 MobileCommunityScreen.kt 拆分：反馈消息列表的 item key lambda。 */
internal object ThreadKeySelector : (JsonObject) -> String {
    override fun invoke(it: JsonObject): String = "thread:${text(it, "id")}"
}
