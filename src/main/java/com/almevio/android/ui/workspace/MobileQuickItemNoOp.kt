/*
 * Singleton quick-item callback whose invoke discards its argument, for callers needing a no-op
 * handler.
 */
package com.almevio.android.ui.workspace

// Item handler that ignores the item.
object MobileQuickItemNoOp : (MobileQuickItem) -> Unit {
    override fun invoke(item: MobileQuickItem) {}
}
