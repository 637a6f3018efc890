/*
 * A record callback that does nothing, for places that need a handler but should take no action.
 */
package com.almevio.android.ui.workspace

internal object IgnoreRecord : (MobileOpenRecord) -> Unit {
    override fun invoke(it: MobileOpenRecord) {}
}
