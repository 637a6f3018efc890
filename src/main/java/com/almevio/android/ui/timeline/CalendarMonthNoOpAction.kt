/*
 * Shared zero-argument callback that does nothing when invoked.
 */
package com.almevio.android.ui.timeline

private object CalendarMonthNoOpAction : () -> Unit {
    override fun invoke() {}
}
