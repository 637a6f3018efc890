/*
 * Callback that stores each reported expanded flag into the shared menu state, with no other
 * checks.
 */
package com.almevio.android.ui.tag

import androidx.compose.runtime.MutableState

/**
 * 父标签下拉展开状态变化回调。
 */
private class ParentMenuExpandedChange(
    private val parentMenuExpanded: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) { parentMenuExpanded.value = expanded }
}
