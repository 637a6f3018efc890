package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

private class MoveDateWrites(
    private val day: String?,
    private val id: Int,
) : (List<Todo>) -> List<MobileTodoWrite> {
    override fun invoke(rows: List<Todo>): List<MobileTodoWrite> =
        if (day == null) MobileTodoFamilyRules.moveInbox(rows, id)
        else MobileTodoFamilyRules.moveDate(rows, id, obj("taskDate" to day))
}
