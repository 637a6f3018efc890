/*
 * Do-nothing callback that accepts a Date and ignores it.
 */
package com.almevio.android.ui.timeline

import java.util.Date

private object IgnoreDate : (Date) -> Unit {
    override operator fun invoke(it: Date) {}
}
