/*
 * Provides a shared callback that does nothing when invoked.
 */
package com.almevio.android.ui.todo

object TopBarNoOpAction : () -> Unit {
    override fun invoke() {}
}
