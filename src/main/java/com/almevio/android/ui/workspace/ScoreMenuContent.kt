/*
 * Renders the score choices of a dropdown as colored circular badges and saves a tapped score for
 * the current week in the background. A click closes the menu through the shared scoreMenu flag,
 * marks saving and clears the previous error. The engine call runs off the main thread, and the
 * journal it returns replaces both the journal and history states the screen observes.
 */
package com.almevio.android.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All state belongs to the caller; this class only reads and writes the MutableState holders
 * passed in, so the owning screen sees every change.
 */
internal class ScoreMenuContent(
    private val scoreMenu: MutableState<Boolean>,
    private val engine: MobileWeeklyEngine,
    private val week: MutableState<String>,
    private val journal: MutableState<MobileWeeklyRules.Journal?>,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val history: MutableState<List<MobileWeeklyRules.Entry>>,
) {
    // Dropdown menu body: one item per selectable score.
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Item order follows MobileWeeklyRules.scores, and each badge takes its fill from
        // scoreColorRes for that same score, so color and label stay paired.
        MobileWeeklyRules.scores.forEach { score ->
            DropdownMenuItem(
                    text = {
                        Box(
                                modifier =
                                        Modifier.size(26.dp)
                                                .clip(CircleShape)
                                                .background(
                                                        colorResource(
                                                                MobileWeeklyRules.scoreColorRes(
                                                                        score
                                                                )
                                                        ),
                                                        CircleShape
                                                ),
                                contentAlignment = Alignment.Center
                        ) {
                            // The number is drawn white and bold at 12sp, centered in the 26dp
                            // circle by the Box alignment.
                            Text(
                                    score.toString(),
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 12.sp
                            )
                        }
                    },
                    onClick = {
                        scoreMenu.value = false
                        saving.value = true
                        error.value = null
                        scope.launch {
                            // Any exception from the save becomes a Result here, so the coroutine
                            // still reaches the saving reset below.
                            runCatching {
                                withContext(Dispatchers.IO) {
                                    // week.value is read when the coroutine runs, so the score
                                    // goes to the week selected at that moment.
                                    engine.saveScore(week.value, score)
                                }
                            }
                                    .onSuccess { updated ->
                                        journal.value = updated
                                        // History is read again, keeping the score list in step
                                        // with what was saved (the old list stays if that fails).
                                        history.value = runCatching { engine.list() }.getOrDefault(history.value)
                                    }
                                    .onFailure { err ->
                                        error.value = err.message ?: "评分保存失败"
                                    }
                            // Runs after both success and failure, so the saving flag is cleared
                            // once an attempt completes.
                            saving.value = false
                        }
                    }
            )
        }
    }
}
