/*
 * Jumps to today: sets the selection to today and the shown month to today's first seven
 * characters, so the month and the selection agree.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import kotlin.text.take

internal class SelectTodayAndMonthAction(
    private val today: String,
    private val selected: MutableState<String>,
    private val month: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selected.value = today
        month.value = today.take(7)
    }
}
