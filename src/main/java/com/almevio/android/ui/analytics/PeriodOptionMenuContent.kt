/*
 * Builds the dropdown entries from ALL_PERIODS in list order, deriving selected and locked flags
 * for each option and passing them to PeriodOptionLabel for the text and PeriodOptionClick for the
 * click. A check icon appears only on the selected entry, and all items share one expandedState
 * that any click sets to false.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PeriodOptionMenuContent(
    private val selectedPeriod: String,
    private val isVipUser: Boolean,
    private val expandedState: MutableState<Boolean>,
    private val onNavigateToVip: () -> Unit,
    private val onSelect: (String) -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        ALL_PERIODS.forEach { option ->
            val isSelected = option.value == selectedPeriod
            // Example: a vipRequired option is locked when isVipUser is false; with isVipUser
            // true, or vipRequired false, it is selectable.
            val isLocked = option.vipRequired && !isVipUser
            DropdownMenuItem(
                text = { PeriodOptionLabel(option, isSelected, isLocked, isVipUser)() },
                onClick = remember(expandedState, isLocked, onNavigateToVip, onSelect, option) {
                    PeriodOptionClick(isLocked, onNavigateToVip, onSelect, option, expandedState)
                },
                trailingIcon = if (isSelected) {
                    { Icon(Icons.Default.Check, null, modifier = Modifier.size(16.dp)) }
                } else null,
            )
        }
    }
}
