/*
 * Turns a stored reorder request into a function from the current rows to the writes it needs.
 */
package com.almevio.android.ui.workspace

import com.almevio.android.data.model.Todo

internal class MobileWorkspaceReorderRows(
    private val ids: List<Int>,
    private val expected: List<Todo>,
    private val parentId: Int?,
) : (List<Todo>) -> List<MobileTodoWrite> {
    /**
     * Each call reruns the family rules against whatever rows it receives.
     */
    override fun invoke(rows: List<Todo>): List<MobileTodoWrite> =
        MobileTodoFamilyRules.reorder(rows, ids, expected, parentId)
}
