/*
 * Builds the content of a lazy row of minute-choice chips, with one chip per entry in a fixed
 * option list, all sharing the same colors, border, minutes state, prefs and record state.
 */
package com.almevio.android.ui.workspace

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SelectableChipBorder
import androidx.compose.material3.SelectableChipColors
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

internal class MinuteChipsRow(
    private val choiceColors: SelectableChipColors,
    private val choiceBorder: SelectableChipBorder,
    private val minutes: MutableIntState,
    private val prefs: SharedPreferences,
    private val state: State<MobileOpenRecordState>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) {
        // 0 stands for "no time limit"
        val options = listOf(25, 45, 60, 0)
        // With a null key each item is identified by its position, so the chip at index 0 always
        // shows 25, and index 3 always shows 0.
        scope.items(
            count = options.size,
            key = null,
            itemContent = ChoiceChipItem(options, this.choiceColors, this.choiceBorder, this.minutes, this.prefs, this.state),
        )
    }
}
