/*
 * Fills the add-entry form from a plan block when the block's edit action is chosen, then closes
 * the block's action menu by clearing planAction.
 */
package com.almevio.android.ui.workspace

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class MobileTimelineScreenEditBlockAction(
    private val block: MobilePlanBlock,
    private val adding: MutableState<Long?>,
    private val addingEnd: MutableState<Long?>,
    private val addingGapEnd: MutableState<Long?>,
    private val addingText: MutableState<String>,
    private val addingTags: MutableState<List<String>>,
    private val addingRating: MutableIntState,
    private val addingTodo: MutableState<Int?>,
    private val recordTimer: MutableState<Boolean>,
    private val planAction: MutableState<MobilePlanBlock?>
) : () -> Unit {
    override fun invoke() {
        // This runs first because the lines below set only start, end, title and task id. Gap end,
        // tags, rating and the record timer keep whatever clearAdding leaves.
        clearAdding(adding, addingEnd, addingGapEnd, addingText, addingTags, addingRating, addingTodo, recordTimer)
        adding.value = block.start
        addingEnd.value = block.end
        addingText.value = block.title
        addingTodo.value = block.todoId
        planAction.value = null
    }
}
