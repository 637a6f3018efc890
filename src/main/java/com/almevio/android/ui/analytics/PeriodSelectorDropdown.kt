/*
 * The analytics period selector: a button with the current period that opens the ALL_PERIODS
 * menu (PeriodOptionMenuContent); member-only periods lead a non-member to membership.
 */
package com.almevio.android.ui.analytics

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 周期选项（会员周期：季度与年度） */
val ALL_PERIODS = listOf(
    PeriodOption("today", "今日", "今天", false),
    PeriodOption("yesterday", "昨日", "昨天", false),
    PeriodOption("week", "本周", "周一至今", false),
    PeriodOption("lastWeek", "上周", "上周一至周日", false),
    PeriodOption("month", "本月", "月初至今", false),
    PeriodOption("lastMonth", "上月", "上个自然月", false),
    PeriodOption("quarter", "本季度", "季初至今", true),
    PeriodOption("lastQuarter", "上季度", "上个完整季度", true),
    PeriodOption("year", "本年", "1月1日至今", true),
    PeriodOption("lastYear", "去年", "上个自然年", true)
)

/** 周期下拉选择器 */
@Composable
internal fun PeriodSelectorDropdown(
    selectedPeriod: String,
    isVipUser: Boolean,
    onNavigateToVip: () -> Unit = PeriodSelectorEmptyAction,
    onPeriodChange: (String) -> Unit
) {
    // Open state of the menu. It is shared with the open and close actions and with the option
    // content.
    val expanded = remember { mutableStateOf(false) }
    // An unknown period value falls back to the first option for display only; the selected value
    // passed in is unchanged.
    val current = ALL_PERIODS.firstOrNull { it.value == selectedPeriod } ?: ALL_PERIODS.first()
    Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        OutlinedButton(onClick = OpenPeriodMenuAction(expanded)) {
            // The label pairs the period name with its range text, for example "本周 · 周一至今".
            Text("${current.name} · ${current.range}")
            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = ClosePeriodMenuAction(expanded)) {
            // The option rows come from PeriodOptionMenuContent. It receives the selected value,
            // the member flag, the open state and both callbacks.
            PeriodOptionMenuContent(selectedPeriod, isVipUser, expanded, onNavigateToVip, onPeriodChange)(this)
        }
    }
}
