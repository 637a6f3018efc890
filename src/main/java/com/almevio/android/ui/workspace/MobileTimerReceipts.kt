/*
 * Keyed receipt storage contract; MobileTimerFiles implements it.
 */
package com.almevio.android.ui.workspace

interface MobileTimerReceipts {
    fun read(key: String): MobileTimerReceipt?
    fun write(key: String, value: MobileTimerReceipt)
    fun remove(key: String)
}
