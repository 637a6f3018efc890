/*
 * Suspending save of the edited journal, run with a CoroutineScope receiver. It saves the title
 * and HTML for the current week, keeping the existing score, and stores the result. It then
 * reloads history and leaves edit mode. On any failure other than cancellation it records an edit
 * error instead, and the saving flag is cleared after either outcome.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class SaveJournalAction(
    private val engine: MobileWeeklyEngine,
    private val title: String,
    private val html: String,
    private val journal: MobileWeeklyRules.Journal,
    private val weekState: MutableState<String>,
    private val journalState: MutableState<MobileWeeklyRules.Journal>,
    private val historyState: MutableState<List<MobileWeeklyRules.Entry>>,
    private val editingState: MutableState<Boolean>,
    private val editErrorState: MutableState<String?>,
    private val savingState: MutableState<Boolean>
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            writeJournal(
                journalState = journalState,
                journal = engine.save(
                    weekStart = readWeek(weekState),
                    title = title,
                    html = html,
                    score = journal.score
                )
            )

            // A failed history reload keeps the current history list.
            val result = runCatching { engine.list() }
            writeHistory(historyState, result.getOrElse { readHistory(historyState) })
            writeEditing(editingState, false)
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // editingState stays true on this path, so the editor and its text remain open for a
            // retry.
            writeEditError(editErrorState, "周记保存失败，编辑内容已保留，请重试")
        }

        writeSaving(savingState, false)
    }
}
