/*
 * Click handler bound to one fixed day string, which it passes to onDay when clicked.
 */
package com.almevio.android.ui.workspace

internal class SelectDayAction(
    private val onDay: (String) -> Unit,
    private val day: String,
) : () -> Unit {
    override fun invoke() {
        onDay(day)
    }
}
