/*
 * A no-argument callback that does nothing when invoked, for places that require an action.
 */
package com.almevio.android.ui.tag

/**
 * 空操作回调
 */
internal object TagManagementTopBarNoop : () -> Unit {
    override fun invoke() {
        // 空实现
    }
}
