/*
 * Callback that writes the selected status string into the shared status state.
 */
package com.almevio.android.ui.todo

import androidx.compose.runtime.MutableState

/** 状态字段：状态变更 */
internal class StatusChange(private val status: MutableState<String>) : (String) -> Unit {
    override fun invoke(s: String) {
        status.value = s
    }
}
