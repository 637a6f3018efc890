/*
 * A no-argument callback whose invocation does nothing, for places that require an action.
 */
package com.almevio.android.ui.tag

/**
 * 空操作回调
 */
internal object TagTreeNodeRowNoop : () -> Unit {
    override fun invoke() {
        // 空操作
    }
}
