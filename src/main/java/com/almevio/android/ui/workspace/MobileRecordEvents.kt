/*
 * Increments a shared counter on each changed() call, so every call gives a new value that reaches
 * the collectors of version.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 记录变化时递增的内存版本号，订阅方据此重新读取。
 */
object MobileRecordEvents {
    private val _version = MutableStateFlow(0L)
    val version: StateFlow<Long> = _version.asStateFlow()

    fun changed() {
        _version.value += 1L
    }
}
