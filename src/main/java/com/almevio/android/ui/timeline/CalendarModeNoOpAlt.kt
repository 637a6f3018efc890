/*
 * A second no-argument action that does nothing when invoked.
 */
package com.almevio.android.ui.timeline

private object CalendarModeNoOpAlt : () -> Unit { override fun invoke() = Unit }
