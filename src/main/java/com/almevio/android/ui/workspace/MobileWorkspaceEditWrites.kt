package com.almevio.android.ui.workspace

import com.google.gson.JsonObject
import com.almevio.android.data.model.Todo

internal class MobileWorkspaceEditWrites(
    private val id: Int,
    private val fields: JsonObject,
) : (List<Todo>) -> List<MobileTodoWrite> {
    override fun invoke(it: List<Todo>): List<MobileTodoWrite> =
        MobileTodoFamilyRules.edit(it, id, fields)
}
