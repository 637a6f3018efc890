/*
 * Text-input callback that copies each new value straight into a shared name state, without
 * filtering.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

/**
 * 修改显示名称的输入回调。
 */
private class DisplayNameChange(
    private val displayName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) { displayName.value = value }
}
