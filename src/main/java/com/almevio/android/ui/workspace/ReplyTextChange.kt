/*
 * Text-change handler that passes each new reply text to onReplyText with the flag set to true.
 */
package com.almevio.android.ui.workspace

/** 从 MobileCommunityScreen.kt 拆分：回复输入框的文本变更 lambda。 */
internal class ReplyTextChange(
    private val onReplyText: (String, Boolean) -> Unit,
) : (String) -> Unit {
    override fun invoke(it: String) = onReplyText(it, true)
}
