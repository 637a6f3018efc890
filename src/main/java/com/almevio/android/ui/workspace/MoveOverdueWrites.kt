package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

private class MoveOverdueWrites(
    private val ids: Set<Int>,
    private val today: String,
) : (List<Todo>) -> List<MobileTodoWrite> {
    override fun invoke(rows: List<Todo>): List<MobileTodoWrite> {
        val plan = linkedMapOf<Int, MobileTodoWrite>()
        rows.filter {
            val date = it.taskDate
            it.id in ids &&
                MobileWorkspaceRules.open(it) &&
                !MobileWorkspaceRules.recurrenceTemplate(it) &&
                !date.isNullOrBlank() &&
                date.take(10) < today
        }.forEach { todo ->
            MobileTodoFamilyRules.moveDate(rows, todo.id!!, obj("taskDate" to today)).forEach {
                plan[it.id] = it
            }
        }
        return plan.values.toList()
    }
}
