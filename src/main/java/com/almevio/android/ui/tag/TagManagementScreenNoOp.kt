package com.almevio.android.ui.tag

/**
 * Empty callback visible only in this file; invoking it has no effect.
 */
private object TagManagementScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
