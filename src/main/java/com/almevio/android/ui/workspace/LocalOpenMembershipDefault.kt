/*
 * Always returns a null callback, so callers find no handler set.
 */
package com.almevio.android.ui.workspace

private object LocalOpenMembershipDefault : () -> (() -> Unit)? {
    override fun invoke(): (() -> Unit)? = null
}
