/*
 * Retry handler that sends the "thread" action to onAction through act.
 */
package com.almevio.android.ui.workspace

import com.google.gson.JsonObject

/** 从 MobileCommunityScreen.kt 拆分：重新加载反馈详情的重试 lambda。 */
internal class ThreadRetryAction(
    private val onAction: (String, JsonObject) -> Unit,
) : () -> Unit {
    override fun invoke() = act(onAction, "thread")
}
