/*
 * Records the recurring toggle and, when it is turned on, makes sure a date is present.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState

internal class RecurringChangeHandler(
    private val recurringState: MutableState<Boolean>,
    private val dateState: MutableState<String>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        recurringState.value = value
                            // Turning recurrence on with a blank date fills in today; an existing
                            // date, or turning it off, leaves the date unchanged.
                            if (value && dateState.value.isBlank()) {
                                dateState.value = MobileWorkspaceRules.today()
                            }
    }
}
