/*
 * Unlocks the selected week's journal through the engine and stores the returned journal; it must
 * be called from a coroutine.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import com.almevio.android.ui.workspace.MobileWeeklyRules.Journal

internal class UnlockJournalAction(
        private val engine: MobileWeeklyEngine,
        private val week: MutableState<String>,
        private val journal: MutableState<Journal?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        journal.value = engine.unlock(week.value)
    }
}
