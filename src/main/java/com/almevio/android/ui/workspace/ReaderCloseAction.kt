/*
 * Wraps a shared Compose state flag as a no-argument callback that closes the reader.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

/**
 * 关闭延展阅读器。
 */
class ReaderCloseAction(
    private val readerOpen: MutableState<Boolean>
) : () -> Unit {

    /**
     * 触发关闭回调。
     */
    override fun invoke() {
        readerOpen.value = false
    }
}
