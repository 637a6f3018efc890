/*
 * Calls the given callback at once with true, on the caller's thread.
 */
package com.almevio.android.ui.workspace

internal object EnableTrueAction : ((Boolean) -> Unit) -> Unit {
    override fun invoke(callback: (Boolean) -> Unit) = callback(true)
}
