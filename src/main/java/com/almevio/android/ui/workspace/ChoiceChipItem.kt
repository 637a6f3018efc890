/*
 * Renders one minute-choice chip for a lazy row: the item index picks a minute value from the
 * shared option list, and the chip shows as selected when that value equals the shared minutes
 * state. Clicks go to a MinuteChipClick built from the same minute, prefs and minutes state. The
 * chip is disabled while the record state reports busy.
 */
package com.almevio.android.ui.workspace

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.SelectableChipBorder
import androidx.compose.material3.SelectableChipColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

/**
 * The invoke signature matches the itemContent parameter of LazyListScope.items, so an instance
 * can be passed there directly.
 */
internal class ChoiceChipItem(
    private val items: List<Int>,
    private val choiceColors: SelectableChipColors,
    private val choiceBorder: SelectableChipBorder,
    private val minutes: MutableIntState,
    private val prefs: SharedPreferences,
    private val state: State<MobileOpenRecordState>,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val minute: Int = items[index]
        // Only one chip can match at a time, because the option values are distinct.
        val selected: Boolean = this.minutes.intValue == minute
        val onClick: () -> Unit = MinuteChipClick(minute, this.prefs, this.minutes)
        // Reading state.value during composition makes the chip recompose when busy changes.
        val busy: Boolean = this.state.value.busy
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = MinuteChipLabel(minute),
            enabled = !busy,
            colors = this.choiceColors,
            border = this.choiceBorder,
        )
    }
}
