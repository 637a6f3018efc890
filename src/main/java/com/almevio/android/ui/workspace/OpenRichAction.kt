/*
 * Callback that switches from the reader to the rich panel by flipping two shared state flags.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

/**
 * 关闭阅读器并打开 rich 面板的切换动作。
 */
class OpenRichAction(
    private val readerOpen: MutableState<Boolean>,
    private val richOpen: MutableState<Boolean>
) : () -> Unit {

    /**
     * 触发从阅读器到 rich 面板的切换。
     */
    override fun invoke() {
        // Repeated calls are harmless: both flags end in the same state.
        readerOpen.value = false
        richOpen.value = true
    }
}
