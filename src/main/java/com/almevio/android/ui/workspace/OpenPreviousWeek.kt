/*
 * Click handler that opens the day seven days before state.day, which it reads at click time.
 */
package com.almevio.android.ui.workspace

internal class OpenPreviousWeek(
    private val onDay: (String) -> Unit,
    private val state: MobileImprintState,
) : () -> Unit {
    override fun invoke() {
        onDay(MobileWorkspaceRules.addDays(state.day, -7))
    }
}
