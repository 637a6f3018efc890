/*
 * Supplies a shared do-nothing callback for any () -> Unit action slot.
 */
package com.almevio.android.ui.workspace

internal object LifetimeFirstDeliveryNoOp : () -> Unit {
    override fun invoke() = Unit
}
