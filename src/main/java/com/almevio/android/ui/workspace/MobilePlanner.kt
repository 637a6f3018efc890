/*
 * Posts a plan request through the pending flow; open falls back to today for an invalid day, and
 * a newer request replaces an uncollected one.
 */
package com.almevio.android.ui.workspace

import kotlinx.coroutines.flow.MutableStateFlow

object MobilePlanner {
    val pending = MutableStateFlow<MobilePlanRequest?>(null)

    fun open(
        day: String = MobileWorkspaceRules.today(),
        todoId: Int? = null,
        blockId: String? = null,
    ) {
        val target = if (MobileTodoEditorRules.validDay(day)) day else MobileWorkspaceRules.today()
        pending.value = MobilePlanRequest(target, todoId, blockId)
    }
}
