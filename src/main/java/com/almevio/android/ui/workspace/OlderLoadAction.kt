/*
 * Click handler that sends the "older" action to onAction through act.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

/** 从 MobileCommunityScreen.kt 拆分：加载更早消息的点击 lambda。 */
internal class OlderLoadAction(
    private val onAction: (String, JsonObject) -> Unit,
) : () -> Unit {
    override fun invoke() {
        act(onAction, "older")
    }
}
