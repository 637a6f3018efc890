package com.almevio.android.ui.tag

/**
 * Empty callback; invoking it has no effect.
 */
internal object TagManagementScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
