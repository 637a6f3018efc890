/*
 * Shared no-argument action that does nothing when invoked.
 */
package com.almevio.android.ui.timeline

private object CalendarModeNoOp : () -> Unit { override fun invoke() = Unit }
