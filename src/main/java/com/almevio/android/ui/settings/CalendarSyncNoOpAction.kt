/*
 * A shared stateless callback for slots that need an action but should do nothing.
 */
package com.almevio.android.ui.settings

/** 空的 () -> Unit 实现。 */
internal object CalendarSyncNoOpAction : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
