/*
 * A dismiss callback whose invoke does nothing when it is called.
 */
package com.almevio.android.ui.timeline

private object CalendarWeekViewDismiss : () -> Unit {
    override fun invoke() { }
}
