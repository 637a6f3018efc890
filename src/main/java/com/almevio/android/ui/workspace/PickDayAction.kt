/*
 * Callback that passes the captured day string d and its has flag to onPickDay.
 */
package com.almevio.android.ui.workspace

private class PickDayAction(
    private val onPickDay: (String, Boolean) -> Unit,
    private val d: String,
    private val has: Boolean,
) : () -> Unit {
    override fun invoke() { onPickDay(d, has) }
}
